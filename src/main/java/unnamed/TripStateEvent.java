/*
 * Holds one trip state event from the black box: a state code, start and end times and locations,
 * distance, duration, speed and flags at FieldIndex positions 0 to 10. getType tags it as
 * EVENT_STATE_TRIP.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class TripStateEvent implements Typed {

	@FieldIndex(index = 0)
	public boolean active;
	@FieldIndex(index = 1)
	public byte stateCode;
	@FieldIndex(index = 2)
	public EncodedDateTime startPoint;
	@FieldIndex(index = 3)
	public LatLng startLocation;
	@FieldIndex(index = 4)
	public EncodedDateTime endPoint;
	@FieldIndex(index = 5)
	public LatLng endLocation;
	@FieldIndex(index = 6)
	public int distance;
	@FieldIndex(index = 7)
	public int duration;
	@FieldIndex(index = 8)
	public int speed;
	@FieldIndex(index = 9)
	public byte eventFlags;
	@FieldIndex(index = 10)
	public short reserved;

	public boolean isOff() {
		// The byte widens to int for the comparison; for example, stateCode 3 gives isOff true and
		// the other checks false.
		return stateCode == TripStateCode.OFF.getCode();
	}

	public boolean isOn() {
		return stateCode == TripStateCode.ON.getCode();
	}

	public boolean isStop() {
		return stateCode == TripStateCode.STOP.getCode();
	}

	public boolean isStopAgain() {
		return stateCode == TripStateCode.STOP_AGAIN.getCode();
	}

	@Override
	public BlackBoxMessageType getType() {
		return BlackBoxMessageType.EVENT_STATE_TRIP;
	}

	private enum TripStateCode {
		/**
		 * NONE has no checker, so a code of 0, or any code above 4, makes all four checks false.
		 */
		NONE(0),
		ON(1),
		STOP(2),
		OFF(3),
		STOP_AGAIN(4);

		private int code;

		private TripStateCode(int code) {
			this.code = code;
		}

		/**
		 * @return the code
		 */
		public int getCode() {
			return code;
		}
	}
}
