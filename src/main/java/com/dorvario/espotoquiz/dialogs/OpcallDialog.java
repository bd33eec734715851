/*
 * Shows a non-cancelable operator call message, with an OK button the caller wires up. A static
 * counter goes up in each constructor and down only in cancel(). Showing vibrates the device at
 * most once per second across all instances.
 */
package com.dorvario.espotoquiz.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorvario.core.utils.UtilCore;
import com.dorvario.espotoquiz.R;

/**
 * Dialog, welche (fast immer) angezeigt wird, wenn vom Server ein Opcall 
 * gesendet wird
 */
public class OpcallDialog extends Dialog {

	private static final String LOG_TAG = OpcallDialog.class.getSimpleName();
	
	private static long lastVibrationTime = 0;
	
	private TextView txtMsg;
	private Button button;
	private String msg = "";
	private static int count = 0;
	
	public OpcallDialog(Context context) {
		super(context);
		count++;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.opcalldialog);
		setCancelable(false);
		
		txtMsg = findViewById(R.id.opcall_dialog_txt_Message);
		button = findViewById(R.id.opcall_dialog_btn_ok);
	}
	
	@Override
	public void show() {
		super.show();
		Log.i(LOG_TAG, (System.currentTimeMillis() - lastVibrationTime) + "");
		// The timestamp is static, so two dialogs shown 300 ms apart vibrate once, and a third
		// shown 1.5 s after the first vibrates again.
		if (System.currentTimeMillis() - lastVibrationTime > 1000) {
			lastVibrationTime = System.currentTimeMillis();
			UtilCore.singleVibration(this.getContext(), 200);			
		}
	}

	@Override
	public void cancel() {
		count--;
		super.cancel();
	}
	
	public static int getInstanceCount() {
		return count;
	}
	
	public void setText(String opcallMsg) {
		// msg keeps the text so that getText returns it without reading the view.
		msg = opcallMsg;
		txtMsg.setText(opcallMsg);
	}
	
	public String getText() {
		return msg;
	}
	
	public Button getButton() {
		return button;
	}
}
