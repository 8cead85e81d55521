/*
 * Forwards a click on the view it is attached to into the retry listener of its ErrorView, and
 * does nothing while no listener is set.
 */
package com.peltafen.widget;

import android.view.View;

class ErrorRetryClickListener implements View.OnClickListener {

    final ErrorView errorView;

    ErrorRetryClickListener(ErrorView errorView) {
        this.errorView = errorView;
    }

    @Override
    public void onClick(View view) {
        if (this.errorView.retryListener != null)
            this.errorView.retryListener.onRetry();
    }
}
