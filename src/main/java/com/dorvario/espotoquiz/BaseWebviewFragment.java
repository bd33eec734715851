package com.dorvario.espotoquiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.espotoquiz.fragments.AbstractFragment;
import com.dorvario.webview.DorvarioWebView;

/**
 * Base for the fragments that show one of the app's own pages (imprint, privacy policy,
 * licenses). getWebViewContent gives the page's address, which is loaded as a URL; a clicked
 * link therefore arrives in onLinkClicked as a full address too, which subclasses compare with
 * their file name strings. The layout must contain web_view.
 */
public abstract class BaseWebviewFragment extends AbstractFragment implements DorvarioWebView.OnWebViewListener {

    private DorvarioWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layout is read only after this call.
        super.onCreateView(inflater, container, savedInstanceState);

        webView = layout.findViewById(R.id.web_view);
        webView.setListener(this);
        // Runs on each view creation, so returning from the back stack loads the page again.
        webView.loadUrl(getWebViewContent());

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Passed on so the web view resumes with the fragment.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Passed on so the web view pauses with the fragment while it is not visible.
        webView.onPause();
    }

    /**
     * Address of the page to show, e.g. file:///android_asset/imprint.html.
     */
    protected abstract String getWebViewContent();

    @Override
    public DorvarioCoreActivity getCurrentActivity() {
        // The activity in front, taken from the application rather than from getActivity().
        return DorvarioCoreApplication.getCurrentActivity();
    }

    @Override
    public void onPageFinished(DorvarioWebView dorvarioWebView) {}

    @Override
    public String addToHtmlHeader() {
        return null;
    }

    /**
     * Returning false lets the web view load the link itself.
     */
    @Override
    public boolean onLinkClicked(String url) {
        return false;
    }
}
