/*
 * Base activity for screens that hand photo or video capture to another app: it launches an intent
 * with startActivityForResult under a request code and passes each result back through the parent
 * activity's onActivityResult.
 */
package com.dorvario.espotoquiz.camera;

import android.content.Intent;
import android.os.Build;

import com.dorvario.espotoquiz.AbstractBaseActivity;

public abstract class AbstractTakeMediaWithDefaultApp extends AbstractBaseActivity {
	public AbstractTakeMediaWithDefaultApp() {
		super();
	}

	/**
	 * Both branches start the intent with the given request code, which comes back as requestCode
	 * in onActivityResult.
	 */
	protected void startActivity(Intent intent, int code) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			this.startActivityForResult(intent, code);
		} else {
			this.startActivityForResult(intent, code);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
