/*
 * Shows raw content in a web view inside an alert dialog whose title, buttons, theme, dim amount
 * and size come from fields set beforehand. Content reaches the web view only through loadWebView.
 * It is called at once from loadData when the fragment is added and the view exists, or later from
 * onResume when shouldLoadText is set. That flag is shared by onCreate, setRawContent, loadData
 * and clearWebView, so content that is pending or was cleared is loaded again on the next resume.
 * The web view field is assigned only in onCreateDialog, which the fragment lifecycle runs before
 * onResume, onPause and onDestroy use it.
 */
package com.dorvario.espotoquiz.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.webview.DorvarioWebView;

/**
 * Dialog fragment that shows raw content in an DorvarioWebView inside an AlertDialog. Setters must
 * be called before the dialog is created, since onCreateDialog reads the fields only once.
 */
public class WebViewDialog extends DialogFragment implements DorvarioWebView.OnWebViewListener {
    private static final String LOG_TAG = WebViewDialog.class.getSimpleName();
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_TEXT = "KEY_TEXT";

    /**
     * Optional hooks; a null callback means that event runs no extra code.
     */
    private Callback dialogCreated, okRunnable, cancelRunnable;

    private String dialogTitle, rawContent;

    private DorvarioWebView webView;
    /**
     * shouldLoadText means rawContent still has to be pushed into the web view on the next resume.
     */
    private boolean shouldLoadText = false, shouldPlayFullscreenOnce = false;
    private String textColor = "";

    private String okButtonText;
    private String cancelButtonText;
    /**
     * Applied to the optional background view; by default it is hidden.
     */
    private int backgroundVisibility = View.GONE;
    private boolean allowCancelClick = true;
    /**
     * Zero means unset, and onStart then leaves the window size to the dialog.
     */
    private int widthLayoutParam, heightLayoutParam;
    protected View layout;

    /**
     * Zero keeps the builder's default theme.
     */
    private int themeRes = 0;
    private float windowDim = 0.5f;

    /**
     * Title and content travel as arguments so onCreate can read them back; other settings are
     * fields and are not in the bundle.
     */
    public static WebViewDialog newInstance(String rawContent, String title) {
        WebViewDialog fragment = new WebViewDialog();

        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_TEXT, rawContent);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the setter-set fields, which are not in the arguments, across
        // configuration changes.
        setRetainInstance(true);

        // When arguments exist they overwrite title and content from the setters, and an absent
        // key yields null.
        Bundle args = getArguments();
        if(args != null) {
            dialogTitle = args.getString(KEY_TITLE);
            rawContent = args.getString(KEY_TEXT);
        }

        // Content passed in the arguments gets loaded on resume
        if(rawContent != null && !rawContent.isEmpty()) shouldLoadText = true;
    }

    @Override public void onResume() {
        super.onResume();
        // Relies on onCreateDialog having already assigned webView.
        webView.onResume();

        // If waiting for the load for the content
        if(shouldLoadText) {
            shouldLoadText = false;
            loadWebView();
        }
    }

    @Override public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        layout = getActivity().getLayoutInflater().inflate(layoutRes(), null);

        // Every layout returned by layoutRes must contain a view with id web_view.
        webView = layout.findViewById(R.id.web_view);
        webView.setShouldPlayFullscreenOnce(shouldPlayFullscreenOnce);

        View webViewBackground = layout.findViewById(R.id.web_view_background);
        // The background view is optional in the layout, so a missing one is skipped.
        if(webViewBackground != null)
            webViewBackground.setVisibility(this.backgroundVisibility);

        AlertDialog.Builder alertDialogBuilder;
        if(themeRes == 0) {
            alertDialogBuilder = new AlertDialog.Builder(getContext());
        } else {
            alertDialogBuilder = new AlertDialog.Builder(getContext(), themeRes);
        }

        alertDialogBuilder.setView(layout);

        if(dialogTitle != null && !dialogTitle.isEmpty()) {
            alertDialogBuilder.setTitle(dialogTitle);
        }

        // A button is added only when its text is non-empty. Each handler clears the web view
        // before its callback, so the content is loaded again if the dialog resumes.
        if(okButtonText != null && !okButtonText.isEmpty()) {
            alertDialogBuilder
                .setPositiveButton(this.okButtonText, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogBox, int id) {
                        clearWebView();
                        if(okRunnable != null) okRunnable.call();
                    }
                });
        }

        if(cancelButtonText != null && !cancelButtonText.isEmpty()) {
            // The builder's cancelable flag is set only together with a cancel button, while the
            // two calls after create apply it in every case.
            alertDialogBuilder
                .setCancelable(this.allowCancelClick)
                .setNegativeButton(this.cancelButtonText, new DialogInterface.OnClickListener() {
                     @Override public void onClick(DialogInterface dialogBox, int id) {
                         clearWebView();
                         if(cancelRunnable != null) cancelRunnable.call();
                     }
                });
        }

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(allowCancelClick);
        // For a DialogFragment the fragment's own cancelable flag controls whether back dismisses
        // the dialog.
        setCancelable(this.allowCancelClick);

        DorvarioDialog.showDialogSafe(alertDialog);

        // dialogCreated runs after showDialogSafe and before the dialog is handed back to the
        // fragment.
        if(dialogCreated != null) {
            dialogCreated.call();
        }

        return alertDialog;
    }

    @Override public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        // dim behind the dialog, default 0.5f
        if(dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setDimAmount(windowDim);

            // Both values are 0 until setDialogLayoutParams is called; after that call neither is
            // 0, because it turns 0 into WRAP_CONTENT.
            if(widthLayoutParam != 0 && heightLayoutParam != 0)
                dialog.getWindow().setLayout(widthLayoutParam, heightLayoutParam);

        }
    }

    @Override public void onDestroy() {
        clearWebView();

        super.onDestroy();
    }

    /**
     * Setting the flag first makes the next onResume push rawContent again after the web view is
     * emptied.
     */
    private void clearWebView() {
        // load again the data when needed
        shouldLoadText = true;

        webView.clearWebView();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // SETTERS
    protected void setThemeRes(int themeRes) {
        this.themeRes = themeRes;
    }

    protected void setWindowDim(float windowDim) {
        this.windowDim = windowDim;
    }

    public void setRawContent(String rawContent) {
        // The flag defers loading to the next onResume rather than loading now.
        this.shouldLoadText = true;
        this.rawContent = rawContent;
    }

    public void setShouldPlayFullscreenOnce(boolean shouldPlayFullscreenOnce) {
        this.shouldPlayFullscreenOnce = shouldPlayFullscreenOnce;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    /**
     * Zero in either dimension becomes WRAP_CONTENT, so that a set call can be told apart from the
     * unset state in onStart.
     */
    public void setDialogLayoutParams(int width, int height) {
        if(width == 0) width = LinearLayout.LayoutParams.WRAP_CONTENT;
        if(height == 0) height = LinearLayout.LayoutParams.WRAP_CONTENT;

        this.widthLayoutParam = width;
        this.heightLayoutParam = height;
    }

    public void setBackgroundVisibility(int visibility) {
        this.backgroundVisibility = visibility;
    }

    public void setDialogCreated(Callback dialogCreated) {
        this.dialogCreated = dialogCreated;
    }

    public void setOkButtonText(String okButtonText) {
        this.okButtonText = okButtonText;
    }

    public void setOkButtonRunnable(Callback okRunnable) {
        this.okRunnable = okRunnable;
    }

    public void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
    }

    public void setAllowCancelClick(boolean allowCancelClick) {
        this.allowCancelClick = allowCancelClick;
    }

    public void setCancelButtonRunnable(Callback cancelRunnable) {
        this.cancelRunnable = cancelRunnable;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void loadData(String text) {
        this.rawContent = text;

        // Before the fragment is added or the dialog has built the web view, the load is deferred
        // to onResume.
        if(!isAdded() || webView == null) {
            shouldLoadText = true;
        } else {
            loadWebView();
        }
    }

    public View getWebView() {
        return webView;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // DorvarioWebView.OnWebViewListener stuff
    protected void loadWebView() {
        // The listener, text color and content are all set again on each load, so calls to
        // setTextColor made before it take effect.
        webView.setListener(this);
        webView.setTextColor(textColor);
        webView.setRawContent(rawContent);

        // layout is null until onCreateDialog has run.
        if(layout != null)
            layout.invalidate();
    }

    /**
     * Empty listener methods: page load finished does nothing, and link clicks return false.
     */
    @Override public void onPageFinished(DorvarioWebView dorvarioWebView) { }
    @Override public boolean onLinkClicked(String url) { return false; }

    @Override public DorvarioCoreActivity getCurrentActivity() {
        return DorvarioCoreApplication.getCurrentActivity();
    }

    @Override public String addToHtmlHeader() {
        return "";
    }

    /**
     * Subclasses can override this to use another layout; it must still have the web_view id.
     */
    protected int layoutRes() { return R.layout.fragment_webview; }
}
