/*
 * Handles the result of sending a trip during relogin. A successful result runs the optional
 * success action, while a failed or null result, or a thrown error, shows a retry alert. The
 * alert's button calls sendTripRequest again with the same trip and action, so each retry repeats
 * the same request. onCompleted closes the activity's dialogs.
 */
package com.peltafen.sdriver.login;

import unnamed.R;
import unnamed.Callback;
import unnamed.LogUtils;
import unnamed.NetworkTask;
import unnamed.ResultCallback;
import unnamed.SimpleDialog;

class TripReloginCallback implements ResultCallback<NetworkTask.Result> {
    final LoginActivity loginActivity;
    final Callback successAction;
    final NetworkTask.Params trip;

    TripReloginCallback(LoginActivity activity, Callback successAction, NetworkTask.Params trip) {
        this.loginActivity = activity;
        this.successAction = successAction;
        this.trip = trip;
    }

    @Override
    public void onResult(int id, NetworkTask.Result result) {
        LogUtils.logDebug("trySentCurrentTripWhenReloginFail Response:");
        LogUtils.logDetailed(result);
        // A null result counts as a failure, and a null successAction is simply skipped.
        if (result != null && result.success) {
            if (this.successAction != null) {
                this.successAction.call();
            }
        } else {
            showRetryAlert();
        }
    }

    @Override
    public void onCompleted(int id) {
        this.loginActivity.dismissAllDialogs();
    }

    @Override
    public void onFailed(int id, Throwable ex) {
        showRetryAlert();
    }

    private void showRetryAlert() {
        new SimpleDialog.Builder().setContent(Integer.valueOf(R.string.login_send_trip_when_relogin_fail_alert_fail)).setButtonText(Integer.valueOf(R.string.btn_retry)).setOnClickListener(view -> {
            this.loginActivity.sendTripRequest(this.trip, this.successAction);
        }).show(this.loginActivity);
    }
}
