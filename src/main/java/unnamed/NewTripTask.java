package unnamed;

import android.os.Handler;

class NewTripTask implements Runnable {

    final ManualTripFragment2 owner;
    final Callback3 tripData;
    final Handler handler;

    NewTripTask(ManualTripFragment2 owner, Callback3 tripData, Handler handler) {
        this.owner = owner;
        this.tripData = tripData;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Fires only on WaitFragment with dev mode on. Otherwise it reposts itself every 3000 ms
        // until both hold, and it stops after dispatching one packet.
        if (owner.activity50.getCurrentFragment() instanceof com.peltafen.sdriver.main.wait.WaitFragment
                && owner.activity50.isDevModeEnabled()) {
            Toaster.show(owner.activity50, "Tạo NewTrip từ chức năng dành cho Dev");

            Packet2 newTrip = new Packet2();
            newTrip.setListener(tripData);
            newTrip.timestamp = System.currentTimeMillis();
            newTrip.messageType = MessageType.NEW_TRIP;

            LogUtils.logTcp(newTrip);

            owner.activity50.getPacketHandler().handlePacket(newTrip);

        } else {
            handler.postDelayed(this, 3000);
        }
    }
}
