/*
 * Hosts a WebView with loading, error and content views and moves between them through a small
 * state field. loadWithHost or load shows the loading view and calls loadUrl, which installs a
 * fresh ExtendedWebViewClient for this layout, starts the page and arms a ten-second timeout.
 * showContent or showError cancels that timeout, and if it fires while the state is still LOADING
 * the error view appears. Links passed to shouldOverrideUrl either reload inside the WebView,
 * restarting the same cycle, or go to an external app depending on the last path segment, a
 * resource flag and the allowed host.
 */
package com.peltafen.widget;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.peltafen.base.base.SdkLevel;

import unnamed.R;
import unnamed.MiscUtil;
import unnamed.UiUtils;

public class ExtendedWebviewLayout extends RelativeLayout {
    enum State {
        NONE,
        LOADING,
        ERROR,
        VIEW_CONTENT,
    }

    private static final int TIMEOUT_MS = 10000;
    /**
     * Created lazily on the first loadUrl, so it is bound to the looper of the thread that first
     * loads; it is null until then, which every cancel path checks.
     */
    private Handler timeoutHandler;

    private WebView webView;
    public ExtendedTextView seenView;
    private View loadingView;
    private View errorView;
    private View buttonView;
    /**
     * Host, optionally with a scheme or port, that links must match to stay inside the WebView; it
     * stays null when only load is used.
     */
    private String allowedHost;

    private View.OnClickListener backClickListener;
    /**
     * Read by the timeout runnable to tell whether the page is still loading when it fires.
     */
    State state = State.NONE;

    public ExtendedWebviewLayout(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Last URL passed to loadUrl; the retry button reloads it, so before any load it retries an
     * empty string.
     */
    private String currentUrl = "";

    // Shows the error view if the page is still loading when the timeout fires
    private Runnable timeoutRunnable = () -> {
        MiscUtil.newBuilder("Runable ---------------- state: ")
                .append(state)
                .toString();

        if (state == State.LOADING) {
            showError();
        }
    };

    final void showError() {
        state = State.ERROR;
        webView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        cancelTimeout();
    }

    final void showLoading() {
        state = State.LOADING;
        webView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        buttonView.setVisibility(GONE);
    }

    final void showContent() {
        state = State.VIEW_CONTENT;
        webView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        // Showing the button is handed to UiUtils.runWhenLaidOut with the WebView instead of being
        // done here directly.
        UiUtils.runWhenLaidOut(webView, (v) ->
                buttonView.setVisibility(VISIBLE));
        cancelTimeout();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(Context context) {
        inflateLayout(context);
        webView = findViewById(R.id.widget_webview_detail);
        configureWebView(webView);

        findViewById(R.id.widget_webview_back_view_2).setOnClickListener(this::onBackClicked);
        seenView = findViewById(R.id.widget_webview_seen_view);
        findViewById(R.id.widget_webview_retry_btn)
                .setOnClickListener((b) -> loadUrl(currentUrl));

        loadingView = findViewById(R.id.widget_webview_loading_view);
        errorView = findViewById(R.id.widget_webview_error_view);
        buttonView = findViewById(R.id.widget_webview_btn);
    }

    /**
     * Clears every pending timeout before passing the click on, so a page left mid-load cannot
     * switch this layout to the error view afterwards.
     */
    private void onBackClicked(View view) {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        if (backClickListener != null) {
            backClickListener.onClick(view);
        }
    }

    public void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    protected void inflateLayout(Context context) {
        inflate(context, R.layout.widget_webview_layout, this);
    }

    public ExtendedWebviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (SdkLevel.isOreoOrLater()) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        webView.setInitialScale(1);

        if (SdkLevel.isLollipopOrLater()) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (SdkLevel.isOreoOrLater()) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setScrollContainer(false);
    }

    public ExtendedWebviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void loadUrl(String url) {
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new ExtendedWebViewClient(this));
        currentUrl = url;
        webView.loadUrl(url);

        // Removing pending callbacks before posting leaves one timeout in flight, counted from the
        // latest load; removeCallbacksAndMessages(null) clears everything this handler holds.
        if (timeoutHandler != null) {
            cancelTimeout();
        } else {
            timeoutHandler = new Handler();
        }
        timeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_MS);
    }

    private void openExternal(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // When no app can open the URI, the exception is passed to doNothing and the link is
        // dropped.
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            doNothing(e.getMessage());
        }
    }

    void doNothing(String msg) {
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void setBackClickListener(OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    @Deprecated()
    public void load(String url) {
        showLoading();
        loadUrl(url);
    }

    public void loadWithHost(String url, String allowedHost) {
        this.allowedHost = allowedHost;
        showLoading();
        loadUrl(url);
    }

    // Returns true when the link was handed to an external app, false when loaded here
    boolean shouldOverrideUrl(Uri uri) {
        // A null URI returns true without opening anything.
        if (uri == null) return true;

        String lastPathSegment = uri.getLastPathSegment();
        // A dot after the first character of the last segment is taken as a file: report.pdf has
        // its dot at 6 and goes external, while .hidden has it at 0 and falls through.
        if (lastPathSegment != null && lastPathSegment.lastIndexOf('.') > 0) {
            openExternal(uri);
            return true;
        }

        // A resource flag can send every link to the browser regardless of host.
        if (getContext().getResources().getBoolean(R.bool.OPEN_LINK_TO_BROWER)) {
            openExternal(uri);
            return true;
        }

        if (TextUtils.isEmpty(allowedHost)) {
            openExternal(uri);
            return true;
        }

        // loadUrl restarts the timeout and clients but does not call showLoading, so the state
        // stays as it was when the link was followed.
        if (isAllowedHost(uri)) {
            loadUrl(uri.toString());
            return false;
        } else {
            openExternal(uri);
            return true;
        }
    }

    private boolean isAllowedHost(Uri uri) {
        String host = uri.getHost();
        if (host == null) return false;
        String expected = allowedHost.trim();
        // Without a scheme the allowed host is parsed as "//host.test:8080", giving host host.test
        // and port 8080; the host comparison ignores case.
        Uri allowedUri = Uri.parse(expected.contains("://") ? expected : "//" + expected);
        String expectedHost = allowedUri.getHost();
        if (expectedHost == null || !expectedHost.equalsIgnoreCase(host)) return false;
        int expectedPort = allowedUri.getPort();
        // -1 means the allowed host named no port, so any port on the URI matches; otherwise the
        // ports must be equal.
        return expectedPort == -1 || expectedPort == uri.getPort();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }
}
