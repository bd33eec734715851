package com.dorvario.webview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.utils.StringHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web view for the app's HTML texts: wraps raw HTML in a page, hands clicked links to its listener
 * and shows embedded videos fullscreen over the listener's activity.
 */
public class DorvarioWebView extends WebView {

    private static final String BLANK = "about:blank";
    private static final String FULLSCREEN_TAG = "FULLSCREEN_VIDEO";
    /**
     * Captures the src of the first iframe whose src names a YouTube host. The src must be quoted;
     * an unquoted one is not found.
     */
    private static final Pattern YOUTUBE_IFRAME = Pattern.compile(
            "<iframe[^>]*\\ssrc\\s*=\\s*[\"']([^\"']*(?:youtube\\.com|youtube-nocookie\\.com|youtu\\.be)[^\"']*)[\"']",
            Pattern.CASE_INSENSITIVE);
    // CSS px, which the web view draws as dp.
    private static final int DEFAULT_TEXT_SIZE = 16;
    private static final int MAX_TEXT_SIZE = 32;

    public interface OnWebViewListener {
        void onPageFinished(DorvarioWebView view);

        /**
         * True when the link was handled; false lets the web view open it.
         */
        boolean onLinkClicked(String url);

        /**
         * The activity that shows fullscreen videos; null shows none.
         */
        DorvarioCoreActivity getCurrentActivity();

        /**
         * Added to the page's head; may be null.
         */
        String addToHtmlHeader();
    }

    private OnWebViewListener listener;
    private String rawContent = "";
    private String textColor = "";
    private View parentView;
    private boolean scaleTextSizeWithStringLength = false;
    private boolean shouldPlayFullscreenOnce = false;
    private FullscreenFragment fullscreenFragment;

    public DorvarioWebView(Context context) {
        super(context);
        init();
    }

    public DorvarioWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DorvarioWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Embedded players need JavaScript.
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Without a listener, every link opens inside this web view.
                return listener != null && listener.onLinkClicked(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Tried after every finished load; the flag makes it act only once.
                playFullscreenOnce();
                if (listener != null) listener.onPageFinished(DorvarioWebView.this);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The player hands over its own view, so there is no source string.
                showFullscreen(view, "", callback);
            }

            @Override
            public void onHideCustomView() {
                // With no fullscreen fragment open there is nothing to dismiss.
                if (fullscreenFragment != null) fullscreenFragment.dismissAllowingStateLoss();
            }
        });
    }

    public static boolean hasYoutubeIframe(String html) {
        // Null and a text without a match both give false.
        return html != null && YOUTUBE_IFRAME.matcher(html).find();
    }

    public void setListener(OnWebViewListener listener) {
        this.listener = listener;
    }

    /**
     * A CSS colour for the text of the next content set; "" keeps the default.
     */
    public void setTextColor(String textColor) {
        this.textColor = textColor != null ? textColor : "";
    }

    /**
     * The view around this one whose room the scaled text is sized to fill.
     */
    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    /**
     * Shorter texts are shown larger, up to twice the default size.
     */
    public void setScaleTextSizeWithStringLength(boolean scaleTextSizeWithStringLength) {
        this.scaleTextSizeWithStringLength = scaleTextSizeWithStringLength;
    }

    /**
     * The first embedded video of the next page opens fullscreen once.
     */
    public void setShouldPlayFullscreenOnce(boolean shouldPlayFullscreenOnce) {
        this.shouldPlayFullscreenOnce = shouldPlayFullscreenOnce;
    }

    /**
     * Shows HTML (or text) as a page; "about:blank" shows an empty page.
     */
    public void setRawContent(String content) {
        // Stored even for about:blank, so onSizeChanged can tell not to redraw it.
        rawContent = content != null ? content : "";
        if (BLANK.equals(rawContent)) {
            // Loaded as a URL, so no style or header is added.
            loadUrl(BLANK);
            return;
        }
        // Each call rebuilds the page, so the colour, scaling and header set since then apply now.
        loadDataWithBaseURL(null, wrapInPage(rawContent), "text/html", "UTF-8", null);
    }

    public void clearWebView() {
        stopLoading();
        loadUrl(BLANK);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The room for scaled text is known only after the first layout.
        if (oldw == 0 && oldh == 0 && scaleTextSizeWithStringLength && !rawContent.isEmpty() && !BLANK.equals(rawContent)) {
            // Rewraps with the measured room. The first pass had no size yet and fell back to
            // DEFAULT_TEXT_SIZE.
            setRawContent(rawContent);
        }
    }

    private String wrapInPage(String content) {
        String header = listener != null ? listener.addToHtmlHeader() : null;
        StringBuilder style = new StringBuilder("body{word-wrap:break-word;");
        if (!textColor.isEmpty()) style.append("color:").append(textColor).append(';');
        if (scaleTextSizeWithStringLength) style.append("font-size:").append(scaledTextSize(content)).append("px;");
        // Keeps images and players within the view's width.
        style.append("}img,iframe{max-width:100%;}");
        // The header comes after the style, so its rules win over these at equal specificity.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>" + style + "</style>" + (header != null ? header : "")
                + "</head><body>" + content + "</body></html>";
    }

    private int scaledTextSize(String content) {
        // Counts only the visible text, with tags removed and the ends trimmed.
        int length = StringHelper.removeHtmlTags(content).trim().length();
        // Without a parent view, this view's own size is used.
        View room = parentView != null ? parentView : this;
        float density = getResources().getDisplayMetrics().density;
        float width = room.getWidth() / density;
        float height = room.getHeight() / density;
        // Before layout the size is 0, and empty text would divide by zero. Both give the default.
        if (length == 0 || width <= 0 || height <= 0) return DEFAULT_TEXT_SIZE;
        // A character takes about 0.6 of the text size in width and a line 1.4 of it in height.
        int size = (int) Math.sqrt(width * height / (length * 0.6f * 1.4f));
        // E.g. in a 360 x 200 dp room, 50 characters give 41, clamped to 32, and 200 characters
        // give 20. The size never drops below the default, however long the text.
        return Math.max(DEFAULT_TEXT_SIZE, Math.min(MAX_TEXT_SIZE, size));
    }

    private void playFullscreenOnce() {
        if (!shouldPlayFullscreenOnce) return;
        Matcher matcher = YOUTUBE_IFRAME.matcher(rawContent);
        // The flag is cleared only once a video is found, so a page without one leaves it set for
        // the next page.
        if (!matcher.find()) return;
        shouldPlayFullscreenOnce = false;
        // Passes the src exactly as written in the page.
        showFullscreen(null, matcher.group(1), null);
    }

    /**
     * Shows either the player's own fullscreen view or the video source in a fullscreen dialog.
     */
    private void showFullscreen(View customView, String videoSource, final WebChromeClient.CustomViewCallback callback) {
        DorvarioCoreActivity activity = listener != null ? listener.getCurrentActivity() : null;
        // With no resumed activity, the player is told at once that fullscreen is over. For the
        // once-only video the flag is already cleared, so it is not tried again.
        if (activity == null || !activity.isActivityResumed()) {
            if (callback != null) callback.onCustomViewHidden();
            return;
        }
        FullscreenFragment fragment = new FullscreenFragment();
        if (customView != null) {
            fragment.setCustomView(customView);
        } else {
            fragment.setVideoSource(videoSource);
        }
        // Runs when the fragment goes away: it drops the field and hands control back to the
        // player.
        fragment.setListener(() -> {
            fullscreenFragment = null;
            if (callback != null) callback.onCustomViewHidden();
        });
        // Set before show so onHideCustomView can dismiss it right away.
        fullscreenFragment = fragment;
        fragment.show(activity.getSupportFragmentManager(), FULLSCREEN_TAG);
    }
}
