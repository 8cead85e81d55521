/*
 * Carries one vehicle's position, destination, motion and plate as a message whose fields are
 * serialized in FieldIndex order 0 to 8, paired with its own acknowledgement type.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FarVehicleAlert extends BaseMessage {

	/**
	 * SOURCE retention means the compiler drops this annotation, so it never reaches class files
	 * or runtime reflection.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface SourceMarker {
	}

	public static final int MODE_NONE = 0;
	public static final int MODE_SINGLE = 1;
	public static final int MODE_MULTIPLE = 2;

	@FieldIndex(index = 0)
	public int vehicleId;

	@FieldIndex(index = 1)
	public LatLng position;

	@FieldIndex(index = 2)
	public long timestamp;

	@FieldIndex(index = 3)
	public LatLng destination;

	@FieldIndex(index = 4)
	public int distance;

	@FieldIndex(index = 5)
	public int speed;

	@FieldIndex(index = 6)
	public long duration;

	@FieldIndex(index = 7)
	public float bearing;

	@FieldIndex(index = 8)
	public String plateNumber;

	/**
	 * Only the vehicle id is set here; the other fields keep Java defaults until assigned.
	 */
	public FarVehicleAlert(int vehicleId) {
		this.vehicleId = vehicleId;
	}

	@Override
	public MessageType getAckType() {
		return MessageType.ACK_ALERT_FAR_VEHICLE_CLIENT;
	}

	@Override
	public MessageType getType() {
		return MessageType.ALERT_FAR_VEHICLE_CLIENT;
	}

}
