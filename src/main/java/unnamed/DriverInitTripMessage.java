package unnamed;

import com.peltafen.parcelable.Address;
import com.google.android.gms.maps.model.LatLng;

public class DriverInitTripMessage extends BaseMessage {

	/**
	 * getTimeoutSeconds returns this value: the ack is awaited 30 s.
	 */
	public static final int MESSAGE_TYPE = 30;

	@FieldIndex
	public long createdTime;

	@Override
	public MessageType getAckType() {
		return MessageType.ACK_DRIVER_INIT_TRIP;
	}

	@Override
	public MessageType getType() {
		return MessageType.DRIVER_INIT_TRIP;
	}

	@Override
	public int getTimeoutSeconds() {
		return MESSAGE_TYPE;
	}

	@FieldIndex(index = 1)
	public Address origin;

	@FieldIndex(index = 2)
	public Address destination;
	
	@FieldIndex(index = 3)
	public LatLng pickupPoint;

	@FieldIndex(index = 4)
	public String passengerNote;
	
	@FieldIndex(index = 5)
	public String passengerName;
	
	@FieldIndex(index = 6)
	public int estimatedMinutes;

	/** The id the driver's app made for the trip; a resend keeps it. */
	@FieldIndex(index = 7)
	public String tripId;
	
	/**
	 * An origin that is present but empty counts as invalid.
	 */
	public boolean hasValidOrigin() {
		return origin != null && !origin.isAddressEmpty();
	}
	
}
