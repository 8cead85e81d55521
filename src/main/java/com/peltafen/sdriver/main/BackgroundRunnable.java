/*
 * Runs on a worker thread started by MainActivityHelper.startLoadingThread and sends one
 * process-list request for the driver user, with ResultCallback receiving its result.
 */
package com.peltafen.sdriver.main;

import unnamed.RestrictProcessRequest;

//MARK: Runnable
final class BackgroundRunnable implements Runnable {

    final MainActivity mainActivity;

    BackgroundRunnable(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void run() {
        RestrictProcessRequest request = new RestrictProcessRequest(new ResultCallback(this));
        request.requestProcessList(mainActivity, mainActivity.getDriverUser());
    }
}
