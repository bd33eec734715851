package com.dorvario.espotoquiz.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that reports when the back key closes the soft keyboard. That key goes to the input
 * method first, so it never reaches the usual key listeners.
 */
public class EditTextBackEvent extends AppCompatEditText {

    /**
     * One listener at a time; null when none is set.
     */
    private EditTextImeBackListener onImeBackListener;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    /**
     * Used by layout inflation; the other two are kept for code and styles.
     */
    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reported on release only, so one press gives one call.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (onImeBackListener != null) {
                // Runs before the keyboard closes, with the text as it stands then.
                onImeBackListener.onImeBack(this, getText().toString());
            }
        }
        // Not consumed, so the keyboard still closes.
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * null removes the listener.
     */
    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        this.onImeBackListener = listener;
    }

    public interface EditTextImeBackListener {
        void onImeBack(EditTextBackEvent editText, String text);
    }
}
