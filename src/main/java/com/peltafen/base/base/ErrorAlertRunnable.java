/*
 * Shows the error_alert string as a toast through the screen's application context;
 * BaseScreen.showError posts this to the UI thread.
 */
package com.peltafen.base.base;

import unnamed.R;
import unnamed.Toaster;

class ErrorAlertRunnable implements Runnable {
    final BaseScreen screen;

    ErrorAlertRunnable(BaseScreen baseScreen) {
        this.screen = baseScreen;
    }

    @Override
    public void run() {
        Toaster.show(this.screen.activity.getApplicationContext(), R.string.error_alert);
    }
}
