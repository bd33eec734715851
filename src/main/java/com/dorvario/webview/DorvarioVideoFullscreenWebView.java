/*
 * Plays one video in a web view that fills its whole area. The three constructors each call init,
 * which turns on JavaScript, lets media start without a tap, sets a black background and adds a
 * chrome client. setVideoSource then turns the source into a URL with autoplay and loads a page
 * that holds only an iframe sized to 100% of the view.
 */
package com.dorvario.webview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Web view that plays one video over its whole area.
 */
public class DorvarioVideoFullscreenWebView extends WebView {

    /**
     * Prefix put before a source that is neither scheme-relative nor starts with "http".
     */
    private static final String YOUTUBE_EMBED_URL = "https://www.youtube.com/embed/";

    public DorvarioVideoFullscreenWebView(Context context) {
        super(context);
        init();
    }

    public DorvarioVideoFullscreenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DorvarioVideoFullscreenWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Lets the autoplay flag added in setVideoSource start playback without a tap.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        setBackgroundColor(Color.BLACK);
        // Without a chrome client the web view plays no HTML5 video.
        setWebChromeClient(new WebChromeClient());
    }

    /**
     * An embed URL, or a bare YouTube video id; the video starts by itself.
     */
    public void setVideoSource(String source) {
        String url = source.startsWith("//") ? "https:" + source
                : source.startsWith("http") ? source : YOUTUBE_EMBED_URL + source;
        // Joins with "&" when the URL already has a query and with "?" when it has none, so
        // "…/abc" ends in "?autoplay=1".
        url += (url.contains("?") ? "&" : "?") + "autoplay=1";
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>html,body{margin:0;height:100%;background:#000;}"
                + "iframe{width:100%;height:100%;border:0;}</style></head><body>"
                + "<iframe src=\"" + url + "\" allow=\"autoplay; fullscreen\" allowfullscreen></iframe>"
                + "</body></html>";
        // With a null base URL the page has no origin of its own, so the iframe's src must be
        // absolute, which the URL built above always is.
        loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
    }
}
