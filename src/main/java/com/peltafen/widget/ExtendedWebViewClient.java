/*
 * Drives ExtendedWebviewLayout's loading, content and error views from WebView callbacks, using
 * its State enum: a page start shows loading, a commit or finish while loading shows content, and
 * an error shows the error view. Navigation is not always kept in the WebView. Both overloads turn
 * the URL into a Uri and let the layout's shouldOverrideUrl decide, and a true result stops the
 * WebView from loading it.
 */
package com.peltafen.widget;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ExtendedWebViewClient extends WebViewClient {
    final ExtendedWebviewLayout layout;

    ExtendedWebViewClient(ExtendedWebviewLayout layout) {
        super();
        this.layout = layout;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // WebResourceRequest already carries a Uri, so no parsing is needed here, unlike the
        // string overload below.
        return layout.shouldOverrideUrl(request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return layout.shouldOverrideUrl(Uri.parse(url));
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        if (layout.state == ExtendedWebviewLayout.State.LOADING) {
            layout.showContent();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        layout.doNothing("onPageFinished ---- state: " + layout.state);
        // After an error, a finish only resets the state to LOADING; the error view stays until a
        // later commit or finish shows content.
        if (layout.state == ExtendedWebviewLayout.State.LOADING) {
            layout.showContent();
        } else if (layout.state == ExtendedWebviewLayout.State.ERROR) {
            layout.state = ExtendedWebviewLayout.State.LOADING;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        layout.doNothing("onPageStarted");
        layout.showLoading();
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        // Only main-frame failures switch to the error view; subresource failures are just passed
        // to doNothing.
        if (request.isForMainFrame()) {
            layout.showError();
        }
        layout.doNothing("onReceivedError ---- error: " + error);
    }

    @Override
    public void onReceivedError(WebView webView, int error, String des, String url) {
        super.onReceivedError(webView, error, des, url);
        layout.showError();
        layout.doNothing("onReceivedError ---- error deprecate: " + error);
    }
}
