/*
 * Retry handler for the article list's error view; it reruns loadArticles, which shows progress
 * and reloads from page 1.
 */
package com.peltafen.sdriver.article;

import com.peltafen.widget.ErrorView;

class ErrorRetryListener implements ErrorView.RetryListener {
    final ArticleFragment fragment;

    ErrorRetryListener(ArticleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry() {
        fragment.loadArticles();
    }
}
