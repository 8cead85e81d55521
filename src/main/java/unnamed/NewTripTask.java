/*
 * Polls every 3 seconds through the given Handler until the owner's activity shows WaitFragment
 * and developer mode is on. Then it builds a NEW_TRIP packet around tripData, logs it and passes
 * it to the activity's message handler, once.
 */
package unnamed;

import android.os.Handler;

class NewTripTask implements Runnable {

    final DebugManualTripFragment owner;
    final TripBooking tripData;
    final Handler handler;

    NewTripTask(DebugManualTripFragment owner, TripBooking tripData, Handler handler) {
        this.owner = owner;
        this.tripData = tripData;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (owner.activity.getCurrentFragment() instanceof com.peltafen.sdriver.main.wait.WaitFragment
                && AppPreferences.isDeveloper()) {
            Toaster.show(owner.activity, "Tạo NewTrip từ chức năng dành cho Dev");

            TcpPacket newTrip = new TcpPacket();
            newTrip.setMessage(tripData);
            newTrip.timestamp = System.currentTimeMillis();
            newTrip.messageType = MessageType.NEW_TRIP;

            LogUtils.logTcp(newTrip);

            owner.activity.getMessageHandler().onMessage(newTrip);

        } else {
            handler.postDelayed(this, 3000);
        }
    }
}
