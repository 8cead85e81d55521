/*
 * Drives WebViewDialog's loading, content and error views from WebView callbacks by reading and
 * writing the dialog's package-private state field. A page start always shows the loading view.
 * The first commit or finish seen while loading switches to content. An error shows the error
 * view; for the request-based callback this happens only when the error is for the main frame.
 */
package com.peltafen.widget;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class DialogWebViewClient extends WebViewClient {
    // State values mirror WebViewDialog's private constants: 2 = loading, 3 = error.
    final WebViewDialog dialog;

    DialogWebViewClient(WebViewDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Both overloads return false, so navigation is never intercepted and every link loads
        // inside the same WebView.
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        if (dialog.state == 2) {
            dialog.showContent();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        dialog.logDebug("onPageFinished ---- state: " + dialog.state);
        // A finish that arrives after an error leaves the error view on screen but puts the state
        // back to 2, so the next commit or finish callback switches to content.
        if (dialog.state == 2) {
            dialog.showContent();
        } else if (dialog.state == 3) {
            dialog.state = 2;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        dialog.logDebug("onPageStarted");
        dialog.showLoading();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Subresource failures such as a missing image are logged but do not replace the page with
        // the error view.
        if (request.isForMainFrame()) {
            dialog.showError();
        }
        dialog.logDebug("onReceivedError ---- error: " + error);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        dialog.showError();
        dialog.logDebug("onReceivedError ---- error deprecate: " + errorCode);
    }
}
