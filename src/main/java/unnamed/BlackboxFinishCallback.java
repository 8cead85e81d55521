/*
 * Handles the black box's reply to a finish request: a progress dialog shows while the request
 * runs, and each reply or error first dismisses the activity's dialogs, then refreshes the host or
 * shows the finish alert.
 */
package unnamed;

import android.content.Context;

class BlackboxFinishCallback implements AbstractRequest.ConnectionListener {
  final AbstractBlackboxFinishAction owner;

  BlackboxFinishCallback(AbstractBlackboxFinishAction owner) {
    this.owner = owner;
  }

  @Override
  public boolean shouldRetry(Context ctx) {
    DialogHelper.showProgress(owner.activity, null);
    return true;
  }

  @Override
  public void onReply(Context ctx,
                      BlackBoxFrame message) {
    owner.activity.dismissAllDialogs();

    // Unchecked cast: the reply's payload must be a StatusPacket.
    StatusPacket packet = (StatusPacket) message.payload;
    if (!packet.isMoving()) {
      owner.host.refresh(new int[0]);
      return;
    }
    // Accepted only when the packet has a speed equal to the session's pending code.
    if (owner.session.pendingCode == packet.speed && packet.hasSpeed()) {
      owner.accepts(packet);
      if (packet.isModeThree()) {
        owner.host.refresh(new int[0]);
      } else {
        SimpleDialog dialog = new SimpleDialog(owner.activity,
            R.string.finish_blackbox_alert);
        owner.host.showDialog(dialog);
      }
    } else {
      owner.host.refresh(new int[0]);
    }
  }

  @Override
  public void onError(Context ctx, AbstractRequest.ResultCode error,
                      BlackBoxMessageType type) {
    owner.activity.dismissAllDialogs();
    // Only the error path passes an alert string to refresh.
    owner.host.refresh(new int[] {
        R.string.finish_blackbox_error_alert
    });
  }

  @Override
  public boolean shouldClose(Context ctx) {
    return false;
  }
}
