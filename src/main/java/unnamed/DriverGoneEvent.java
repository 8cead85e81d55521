/*
 * Message announcing that a driver is gone, carrying the driver id and position in FieldIndex
 * order. It uses the driver id as its label and pairs the DRIVER_GONE type with ACK_DRIVER_GONE as
 * its acknowledgement.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class DriverGoneEvent extends BaseMessage implements Labeled {

  @FieldIndex
  public String driverId;

  @FieldIndex(index = 1)
  public LatLng position;

  public DriverGoneEvent(String driverId, LatLng position) {
    this.driverId = driverId;
    this.position = position;
  }

  @Override
  public String getLabel() {
    return driverId;
  }

  @Override
  public MessageType getAckType() {
    return MessageType.ACK_DRIVER_GONE;
  }

  @Override
  public MessageType getType() {
    return MessageType.DRIVER_GONE;
  }
}
