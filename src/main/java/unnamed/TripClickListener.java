package unnamed;

import android.view.View;

/**
 * Holds one Packet2 so that a click opens its ack dialog.
 */
class TripClickListener implements View.OnClickListener {
    final DriverCommandHandler owner;
    final Packet2 item;

    TripClickListener(DriverCommandHandler handler, Packet2 packet) {
        this.owner = handler;
        this.item = packet;
    }

    @Override
    public void onClick(View v) {
        this.owner.showAckDialog(this.item);
    }
}
