/*
 * Handles the outcome of a request made for TripReceivedFragment. shouldRetry shows progress and
 * returns false, and shouldClose holds while the owner has a child attached. A reply carrying a
 * status saves it as a book id, then either navigates back or shows a dialog. A reply with no
 * status, or any error, goes to the Converter as a result code.
 */
package unnamed;

import android.content.Context;

class ActionListener implements AbstractRequest.ConnectionListener {
    final TripReceivedFragment owner;
    final Converter callback;

    ActionListener(TripReceivedFragment owner, Converter callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public boolean shouldRetry(Context context) {
        DialogHelper.showProgress(this.owner.mainActivity, null);
        return false;
    }

    @Override
    public boolean shouldClose(Context context) {
        return this.owner.isChildAttached();
    }

    @Override
    public void onReply(Context context, BlackBoxFrame response) {
        this.owner.mainActivity.dismissAllDialogs();
        Packet result = (Packet) response.getPayload();
        if (!result.isStatusSet()) {
            callback.convert(AbstractRequest.ResultCode.INVALIDE);
            return;
        }
        // The save result picks the path: true navigates back, false shows a dialog.
        boolean isConfirmed = this.owner.tripState.saveBookId(this.owner.mainActivity, result.status);
        if (!isConfirmed) {
            this.owner.mainActivity.showDialogInstance(new SimpleDialog(Integer.valueOf(R.string.blackbox_save_book_id_when_catch_user)));
        } else {
            this.owner.mainActivity.getPresenter().navigateBack(true);
        }
    }

    @Override
    public void onError(Context context, AbstractRequest.ResultCode code, BlackBoxMessageType type) {
        this.owner.mainActivity.dismissAllDialogs();
        // Every error is reported as TIMEOUT, whatever code or message type arrives.
        callback.convert(AbstractRequest.ResultCode.TIMEOUT);
    }
}
