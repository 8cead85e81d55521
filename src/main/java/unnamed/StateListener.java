package unnamed;

import android.content.Context;

class StateListener implements AbstractRequest.ConnectionListener {
    final BaseTripController owner;

    StateListener(BaseTripController owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldRetry(Context context) {
        // A retry request marks the blackbox book id as -1 (none) and never retries.
        owner.session.pendingCode = -1;
        return false;
    }

    @Override
    public boolean shouldClose(Context context) {
        // The connection closes unless the blackbox book id is exactly 0.
        return owner.session.pendingCode != 0;
    }

    @Override
    public void onReply(Context context, BlackBoxFrame msg) {
        Packet packet = (Packet) msg.getPayload();
        // Replies without a status leave the session unchanged.
        if (!packet.isStatusSet()) return;
        owner.session.saveBookId(owner.activity, packet.status);
    }

    @Override
    public void onError(Context context, AbstractRequest.ResultCode code, BlackBoxMessageType msg) {

    }
}
