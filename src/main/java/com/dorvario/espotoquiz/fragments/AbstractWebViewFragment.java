/*
 * Inflates the subclass's layout, loads the subclass's HTML into the DorvarioWebView, passes
 * resume and pause on to it, and hides the soft keyboard when pausing. The host activity is held
 * as mListener between onAttach and onDetach, and content with an embedded YouTube frame is
 * swapped out while the fragment's menu is hidden.
 */
package com.dorvario.espotoquiz.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.espotoquiz.R;
import com.dorvario.webview.DorvarioWebView;

/**
 * Base for quiz fragments whose content is HTML in an DorvarioWebView; subclasses give the layout
 * and the HTML text.
 */
public abstract class AbstractWebViewFragment extends AbstractBaseFragment implements DorvarioWebView.OnWebViewListener {

    private static final String LOG_TAG = AbstractWebViewFragment.class.getSimpleName();

    /**
     * Root view inflated in onCreateView; subclasses look up their own views in it, so it is null
     * before then.
     */
    protected View layout;

    /**
     * Host activity as interaction listener; null before attach and after detach.
     */
    protected AbstractFragment.OnFragmentInteractionListener mListener;

    private DorvarioWebView webView;

    private static final boolean scaleTextSizeWithStringLength = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        layout = inflater.inflate(getFragmentLayoutId(), container, false);

        webView = layout.findViewById(R.id.quiz_webview);
        webView.setListener(this);
        webView.setParentView(layout.findViewById(R.id.quiz_card_view));
        webView.setScaleTextSizeWithStringLength(scaleTextSizeWithStringLength);
        webView.setRawContent(getWebviewText());

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // A null activity or input service throws NullPointerException here; it is only logged, so
        // the web view is still paused.
        try {
            ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(layout.getWindowToken(), 0);
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "", e);
        }
        webView.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (AbstractFragment.OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            // Fails at once, naming the context, when the host does not implement the listener.
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        // Only content with a YouTube iframe is swapped, so other pages keep their loaded state.
        if(!DorvarioWebView.hasYoutubeIframe(getWebviewText())) return;

        if (visible) {
            webView.setRawContent(getWebviewText());
        } else {
            // Replacing the content drops the embedded frame while the menu is hidden; it is
            // reloaded from getWebviewText when the menu becomes visible again.
            webView.setRawContent("about:blank");
        }
    }

    protected abstract int getFragmentLayoutId();

    protected abstract String getWebviewText();

    @Override
    public DorvarioCoreActivity getCurrentActivity() {
        return DorvarioCoreApplication.getCurrentActivity();
    }

    @Override
    public void onPageFinished(DorvarioWebView dorvarioWebView) {}

    @Override
    public String addToHtmlHeader() {
        return null;
    }

    @Override
    public boolean onLinkClicked(String linkUrl) {
        return false;
    }
}
