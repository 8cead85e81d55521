package unnamed;

import android.content.Context;

class StateListener implements AbstractRequest.ConnectionListener {
    final BaseTripController owner;

    StateListener(BaseTripController owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldRetry(Context context) {
        // A retry request marks the session state as -1 and never retries.
        owner.session.connectionState = -1;
        return false;
    }

    @Override
    public boolean shouldClose(Context context) {
        // The connection closes unless the session state is exactly 0.
        return owner.session.connectionState != 0;
    }

    @Override
    public void onReply(Context context, Message3 msg) {
        Packet packet = (Packet) msg.getPayload();
        // Replies without a status leave the session unchanged.
        if (!packet.isStatusSet()) return;
        owner.session.updateStatus(owner.activity, packet.status);
    }

    @Override
    public void onError(Context context, AbstractRequest.ResultCode code, MessageType2 msg) {

    }
}
