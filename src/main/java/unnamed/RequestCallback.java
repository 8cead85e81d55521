/*
 * Handles the outcome of a black-box info request for a trip screen. On retry it shows a waiting
 * progress dialog and asks to retry. On a reply it clears dialogs, stamps the status packet with
 * the frame's timestamp and passes it to the validator. When the validator returns true, it
 * refreshes the screen context. An error replaces any dialogs with an error message, and
 * shouldClose always returns false.
 */
package unnamed;

import android.content.Context;

class RequestCallback implements AbstractRequest.ConnectionListener {
    final Converter validator;
    final BaseTripController screen;

    RequestCallback(BaseTripController screen, Converter validator) {
        this.screen = screen;
        this.validator = validator;
    }

    @Override
    public boolean shouldRetry(Context context) {
        DialogHelper.showProgress(screen.activity, Integer.valueOf(R.string.blackbox_request_info_waiting));
        return true;
    }

    @Override
    public void onReply(Context context, BlackBoxFrame msg) {
        screen.activity.dismissAllDialogs();
        StatusPacket data = (StatusPacket) msg.getPayload();
        // The timestamp is copied before validation so the validator sees it.
        data.timeMillis = msg.getTimestamp();
        // The validator must return a Boolean here. A null result throws NullPointerException on
        // unboxing, and another type throws ClassCastException.
        if (((Boolean) this.validator.convert(data)).booleanValue()) {
            screen.context.refresh(new int[0]);
        }
    }

    @Override
    public boolean shouldClose(Context context) {
        return false;
    }

    @Override
    public void onError(Context context, AbstractRequest.ResultCode code, BlackBoxMessageType type) {
        screen.activity.dismissAllDialogs();
        screen.activity.showDialogInstance(new SimpleDialog(Integer.valueOf(R.string.blackbox_request_info_error)));
    }
}
