/*
 * Receives the process-list result from BackgroundRunnable and, for any status, sets the
 * send-installed-apps flag that stops startLoadingThread from starting more requests.
 */
package com.peltafen.sdriver.main;

import unnamed.AppPreferences;
import unnamed.ApiResponseCallback;

//MARK: Result Callback
class ResultCallback implements ApiResponseCallback {

    final BackgroundRunnable owner;

    ResultCallback(BackgroundRunnable runnable) {
        owner = runnable;
    }

    @Override
    public <T> void onResult(int status, T controller) {
        AppPreferences.setSendInstalledApps(true);
    }
}
