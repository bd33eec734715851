package com.dorvario.espotoquiz.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.dorvario.espotoquiz.R;
import com.dorvario.webview.DorvarioWebView;

/**
 * Shows the app's privacy policy page in a WebViewDialog. With the accept box (the default) OK is
 * enabled only while the box is ticked, and the dialog closes only through OK or cancel, whose
 * callbacks decide what follows. Without it the page is only shown, with OK to close it.
 * setNeedsCheckBox must be called before the dialog is shown.
 */
public class PrivacyPolicyDialog extends WebViewDialog {

    /**
     * Read only in onCreateDialog; a later change does not alter a dialog already built.
     */
    private boolean needsCheckBox = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the page for loading in onResume, see loadWebView.
        setRawContent(getString(R.string.privacy_policy_file_name));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setOkButtonText(getString(R.string.ok));
        if (needsCheckBox) {
            setCancelButtonText(getString(R.string.cancel));
            // Back or a touch outside would run neither callback.
            setAllowCancelClick(false);
        }

        // The button texts and the cancel rule are set above, as super builds the dialog from
        // them.
        AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);

        if (needsCheckBox) {
            // Added after super, once the dialog's views are built.
            addCheckBox(dialog);
        }

        return dialog;
    }

    public void setNeedsCheckBox(boolean needsCheckBox) {
        this.needsCheckBox = needsCheckBox;
    }

    /**
     * The page is an address (file:///android_asset/...), not raw HTML, so it is loaded as a URL.
     */
    @Override
    protected void loadWebView() {
        DorvarioWebView webView = (DorvarioWebView) getWebView();
        // Set before the load, so no page event is missed.
        webView.setListener(this);
        webView.loadUrl(getString(R.string.privacy_policy_file_name));
    }

    /**
     * fragment_webview has no accept box, so one is put at the bottom of its frame, and the page
     * ends above it.
     */
    private void addCheckBox(AlertDialog dialog) {
        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setText(R.string.label_register_privacy);
        ((ViewGroup) layout).addView(checkBox, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Measured now to know its height before layout; UNSPECIFIED lets it take its natural
        // size.
        checkBox.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        ((ViewGroup.MarginLayoutParams) getWebView().getLayoutParams()).bottomMargin = checkBox.getMeasuredHeight();

        // The buttons exist only once the dialog is created; the call does nothing if it already is.
        dialog.create();
        final Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The box starts unticked, so OK starts disabled.
        okButton.setEnabled(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking disables OK again.
                okButton.setEnabled(isChecked);
            }
        });
    }
}
