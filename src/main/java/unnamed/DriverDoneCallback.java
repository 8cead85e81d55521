package unnamed;

import com.peltafen.sdriver.login.LeaveAccountType;

class DriverDoneCallback implements ResultCallback<NetworkTask.Result> {
    final ActionBase controller;

    DriverDoneCallback(ActionBase actionBase) {
        this.controller = actionBase;
    }

    @Override
    public void onResult(int requestCode, NetworkTask.Result result) {
        LogUtils.logDebug("DriverDoneV2Controller Response:" + result);
        // A null result and an unsuccessful one both end in the failure toast.
        if (result != null && result.success) {
            // Trips are deleted before logout, and only when the send succeeded.
            TripTable.deleteAllTrips(controller.activity);
            controller.activity.logoutWithMessage(LeaveAccountType.LOGOUT_RUN_OFFLINE_MODE, controller.activity.getString(R.string.runable_mode_send_done_success));
            return;
        }
        showFailure();
    }

    @Override
    public void onFailed(int requestCode, Throwable tr) {
        showFailure();
    }

    private void showFailure() {
        Toaster.show(controller.activity, R.string.runable_mode_send_done_fail);
    }

    @Override
    public void onCompleted(int requestCode) {
        // This is the only place the loading indicator is hidden.
        controller.activity.hideProgress();
    }
}
