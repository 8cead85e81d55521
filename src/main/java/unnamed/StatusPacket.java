package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Fields tagged with FieldIndex carry a position, 0 to 10. The fields from timeMillis down have no
 * index.
 */
public class StatusPacket implements Typed {

	@FieldIndex(index = 0)
	public LatLng location;

	@FieldIndex(index = 1)
	public byte fixQuality;

	@FieldIndex(index = 2)
	public byte satellites;

	@FieldIndex(index = 3)
	public int flags;

	@FieldIndex(index = 4)
	public int altitude;

	@FieldIndex(index = 5)
	public int heading;

	@FieldIndex(index = 6)
	public int accuracy;

	@FieldIndex(index = 7)
	public int odometer;

	@FieldIndex(index = 8)
	public short speed;

	@FieldIndex(index = 9)
	public int timestamp;

	@FieldIndex(index = 10)
	public int sequence;

	public long timeMillis;

	public int distance;
	public int duration;
	public int pointCount;
	public int batteryLevel;

	public boolean hasSpeed() {
		// speed is a signed short, so zero and negative values both count as no speed.
		return speed > 0;
	}

	public boolean hasAlert() {
		// Tests bit 20 of flags.
		return ((flags >> 20) & 0x1) == 1;
	}

	public boolean isUnlocked() {
		// Bit 11 clear means unlocked.
		return ((flags >> 11) & 0x1) == 0;
	}

	// Mode is encoded in the two lowest bits of flags
	private int readMode() {
		// flags = 6 (binary 110) gives 0 + 1 * 2 = 2, the same as flags & 3.
		return (flags & 0x1) + (((flags >> 1) & 0x1) * 2);
	}

	public boolean isModeOne() {
		return readMode() == 1;
	}
	public boolean isModeThree() {
		return readMode() == 3;
	}

	/**
	 * Uses the same test as isModeOne: mode 1.
	 */
	public boolean isStandby() {
		return readMode() == 1;
	}

	public boolean isMoving() {
		int mode = readMode();
		return mode == 1 || mode == 3;
	}

	public boolean isMovingWithSpeed() {
		return isMoving() && hasSpeed();
	}

	/**
	 * The clock part of this status in the form ACK_START carries it: a clock that is not locked
	 * (bit 11 clear) counts as connected, as BlackBoxConnection shows both as clock state 0.
	 */
	public AckStartMessage getAckMessage() {
		AckStartMessage ack = new AckStartMessage();
		ack.enabled = isUnlocked();
		return ack;
	}

	@Override
	public BlackBoxMessageType getType() {
		return BlackBoxMessageType.ACK_PING;
	}
}
