package com.peltafen.base.base;

import unnamed.AppResources;
import unnamed.Toaster;

/**
 * Posted through runOnUiThread, so the generic error toast is shown on the UI thread whatever
 * thread reported the error.
 */
class ErrorAlertRunnable implements Runnable {
    final BaseScreen screen;

    ErrorAlertRunnable(BaseScreen baseScreen) {
        this.screen = baseScreen;
    }

    @Override
    public void run() {
        Toaster.show(this.screen.activity.getApplicationContext(), AppResources.StringRes2.error_alert);
    }
}
