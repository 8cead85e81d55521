/*
 * Connection callbacks for the finish-trip request of a TripController. A reply sets the
 * finish-from-blackbox flag, clears navigation and dialogs, and drops the wallet info. An error
 * dismisses the dialogs and shows a toast.
 */
package unnamed;

import android.content.Context;

import com.peltafen.sdriver.main.common.DriverSetting;

class FinishTripCallback implements ServerRequest.ConnectionListener {
    final TripController owner;

    FinishTripCallback(TripController owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldRetry(Context context) {
        // Shows a progress dialog yet declines the retry by returning false.
        DialogHelper.showProgress(owner.activity, null);
        return false;
    }

    @Override
    public boolean shouldClose(Context context) {
        return owner.canClose();
    }

    @Override
    public void onReply(Context context, BlackBoxFrame msg) {
        owner.settings.setFlag(DriverSetting.CAR_FINISH_TRIP_FROM_BLACKBOX, true);
        owner.activity.clearNavigation();
        owner.activity.dismissAllDialogs();
        owner.setWalletInfo((WalletInfo) null);
    }

    @Override
    public void onError(Context context, ServerRequest.ResultCode errorCode, BlackBoxMessageType errorCtx) {
        owner.activity.dismissAllDialogs();
        Toaster.show(owner.activity, "Có lỗi khi kết thúc cuốc khách");
    }
}
