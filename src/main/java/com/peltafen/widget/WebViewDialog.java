/*
 * A dialog fragment that loads one link into a WebView and switches between loading, content and
 * error views. Each load installs a DialogWebViewClient, which moves the shared state field from
 * WebView callbacks. Each load also posts a timeout that shows the error view if the page is still
 * loading. showError and showContent both cancel that timeout, and the retry button reloads
 * currentUrl.
 */
package com.peltafen.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.IntDef;
import androidx.annotation.StringRes;

import com.peltafen.base.base.SdkLevel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.LogUtils;
import unnamed.UiUtils;

public class WebViewDialog extends BaseDialogFragment {
    private static final int TIMEOUT_MS = 10000;
    private static final int IDLE = 0;
    private static final int LOADING = 2;
    private static final int ERROR = 3;
    private static final int LOADED = 4;
    private static final String ARG_LINK = "webview_dialog_link";

    private WebView webView;
    private View loadingView, errorView;

    /**
     * currentUrl is what retry reloads; title holds the link from newInstance or from ARG_LINK;
     * baseUrl is the host reference used by handleLinkClick.
     */
    private String currentUrl = "", baseUrl, title;
    private Handler handler;

    @IntDef(value = {
            IDLE, LOADING, ERROR, LOADED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewState {
    }

    /**
     * Package-private so DialogWebViewClient can read it and reset ERROR back to LOADING.
     */
    int state = IDLE;

    // Shows the error view if the page is still loading when the timeout fires.
    private Runnable reloadRunnable = () -> {
        logDebug("Runable ---------------- state: " + state);
        if (state == LOADING) {
            showError();
        }
    };

    final void showError() {
        state = ERROR;
        UiUtils.showView(errorView);
        UiUtils.hideViews(new View[]{webView, loadingView});
        cancelTimeout();
    }

    final void showLoading() {
        state = LOADING;
        UiUtils.showView(loadingView);
        UiUtils.hideViews(new View[]{webView, errorView});
    }

    /**
     * Cancelling the timeout here stops reloadRunnable from replacing a shown page with the error
     * view.
     */
    final void showContent() {
        state = LOADED;
        UiUtils.showView(webView);
        UiUtils.hideViews(new View[]{errorView, loadingView});
        cancelTimeout();
    }

    @Override
    protected void initContent(View v) {
        webView = v.findViewById(R.id.webview_dialog_detail);

        configureWebView(webView);
        View mBack = v.findViewById(R.id.webview_dialog_back_view_2);
        mBack.setOnClickListener(view -> onBackPressed());
        View retry = v.findViewById(R.id.webview_dialog_retry_btn);
        retry.setOnClickListener(view -> loadUrl(currentUrl));

        loadingView = v.findViewById(R.id.webview_dialog_loading_view);
        errorView = v.findViewById(R.id.webview_dialog_error_view);
        // A recreated fragment loses the field but keeps its arguments bundle, so the link is read
        // back from ARG_LINK.
        if (title == null && getArguments() != null) {
            title = getArguments().getString(ARG_LINK);
        }
        loadPageWithTitle(title, "");
    }

    private void configureWebView(WebView mWebView) {
        // Later settings override earlier ones: the cache mode ends as LOAD_NO_CACHE, and the
        // layout algorithm ends as TEXT_AUTOSIZING from KitKat up and NORMAL below.
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (SdkLevel.isAtLeastKitKat()) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        mWebView.setInitialScale(1);

        // Hardware layers are used from KitKat up and software layers below; Lollipop and later
        // also allow mixed content in compatibility mode.
        if (SdkLevel.isAtLeastLollipop()) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (SdkLevel.isAtLeastKitKat()) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mWebView.setScrollContainer(false);
    }

    private void openExternal(Uri httpUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, httpUrl);
        getContext().startActivity(intent);
    }

    @Deprecated
    public void loadPage(String url) {
        showLoading();
        loadUrl(url);
    }

    /**
     * The first argument is the URL actually loaded; baseUrl is only stored for handleLinkClick.
     */
    public void loadPageWithTitle(String title, String baseUrl) {
        this.baseUrl = baseUrl;
        showLoading();
        loadUrl(title);
    }

    /**
     * A fresh WebChromeClient and DialogWebViewClient are installed on every load, and currentUrl
     * is stored before loading so retry repeats it.
     */
    private void loadUrl(String url) {
        LogUtils.logDebug(WebViewDialog.class.getSimpleName() + " - URL: " + url);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new DialogWebViewClient(this));
        currentUrl = url;
        webView.loadUrl(url);

        // The handler is created on the first load; later loads remove the old timeout first, so
        // only one check is ever pending. Example: a load at 0 ms and a retry at 4000 ms leave one
        // check due at 14000 ms.
        if (handler != null) {
            cancelTimeout();
        } else {
            handler = new Handler();
        }
        handler.postDelayed(reloadRunnable, TIMEOUT_MS);
    }

    final void logDebug(String message) {
    }

    /**
     * The link is kept in a field and also in the arguments bundle.
     */
    public static WebViewDialog newInstance(@StringRes int titleResource, final String link) {
        WebViewDialog webViewDialog = new WebViewDialog();
        Bundle args = BaseDialogFragment.createDefaultArgs(titleResource, R.layout.widget_webview_dialog_fragment);
        args.putString(ARG_LINK, link);
        webViewDialog.setArguments(args);
        webViewDialog.title = link;
        return webViewDialog;
    }

    /**
     * Calls onBackPressed first and then routes the link. If the last path segment has a dot after
     * its first character, such as a.pdf with its dot at index 1, the link opens externally.
     * Otherwise it goes through loadUrl only when baseUrl has a non-empty host equal to the link's
     * host, ignoring case, and all other links open externally.
     */
    private void handleLinkClick(Uri uri) {
        onBackPressed();
        if (uri == null) {
            return;
        }
        String lastPathSegment = uri.getLastPathSegment();
        if (lastPathSegment != null && lastPathSegment.lastIndexOf('.') > 0) {
            openExternal(uri);
        } else {
            Uri uriBase = Uri.parse(baseUrl);
            if (uriBase != null && !TextUtils.isEmpty(uriBase.getHost()) && uriBase.getHost()
                    .equalsIgnoreCase(uri.getHost())) {
                loadUrl(uri.toString());
            } else {
                openExternal(uri);
            }
        }
    }

    /**
     * Removes every pending callback on the handler, which here only ever holds reloadRunnable;
     * does nothing before the first load creates the handler.
     */
    public void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
