package unnamed;

import android.view.View;

/**
 * Holds one TcpPacket so that a click opens its ack dialog.
 */
class TripClickListener implements View.OnClickListener {
    final DriverCommandHandler owner;
    final TcpPacket item;

    TripClickListener(DriverCommandHandler handler, TcpPacket packet) {
        this.owner = handler;
        this.item = packet;
    }

    @Override
    public void onClick(View v) {
        this.owner.showAckDialog(this.item);
    }
}
