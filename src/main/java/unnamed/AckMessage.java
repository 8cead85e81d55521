/*
 * A record of sixteen public fields tagged with FieldIndex 0 to 15, whose type is always ACK_INFO.
 * Its three tests read only bits 0, 1 and 11 of flags.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class AckMessage implements Typed {
	
	@FieldIndex(index = 0)
	public int flags;
	@FieldIndex(index = 1)
	public byte priority;
	@FieldIndex(index = 2)
	public byte channel;
	@FieldIndex(index = 3)
	public EncodedDateTime origin;
	@FieldIndex(index = 4)
	public LatLng originPosition;
	@FieldIndex(index = 5)
	public EncodedDateTime destination;
	@FieldIndex(index = 6)
	public LatLng destinationPosition;
	@FieldIndex(index = 7)
	public int startTime;
	@FieldIndex(index = 8)
	public int endTime;
	@FieldIndex(index = 9)
	public int duration;
	@FieldIndex(index = 10)
	public byte speed;
	@FieldIndex(index = 11)
	public byte heading;
	@FieldIndex(index = 12)
	public short  altitude;
	@FieldIndex(index = 13)
	public int sequence;
	@FieldIndex(index = 14)
	public int counter;
	@FieldIndex(index = 15)
	public int checksum;
	
	// Masks the lowest bit, or the lowest two bits when bit 1 is set
	public boolean isAcked() {
		int flags = this.flags;
		// The mask is 1 when bit 1 is clear and 3 when it is set. Flags 1 gives true, flags 3
		// masks to 3 and flags 2 masks to 2, so true needs bit 0 set and bit 1 clear.
		return (flags & ((flags >> 1 & 1) * 2 + 1)) == 1;
	}
	
	public boolean isNacked() {
		int flags = this.flags;
		// True only when bits 0 and 1 are both set, as in flags 3 or 7.
		return (flags & ((flags >> 1 & 1) * 2 + 1)) == 3;
	}
	
	public boolean isStandard() {
		return ((this.flags >> 11) & 0x1) == 0;
	}
	
	@Override
	public BlackBoxMessageType getType() {
		return BlackBoxMessageType.ACK_INFO;
	}
}
