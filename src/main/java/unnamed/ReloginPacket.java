/*
 * Holds a relogin packet and decodes its last payload into a ReloginModel, using
 * checksumSessionKey as a bitmask of the ReloginModel field indices that are present.
 * checksumMatches separately compares a checksum with the unsigned byte sum of the session key.
 */
package unnamed;

import android.util.SparseBooleanArray;

import com.peltafen.parcelable.ReloginModel;

import java.lang.reflect.Field;

public class ReloginPacket {

	@FieldIndex(index = 0)
	public boolean hasSession;

	@FieldIndex(index = 1)
	public byte[] sessionKey;

	@FieldIndex(index = 2)
	public int checksumSessionKey;

	@FieldIndex(index = 3, isLastIndex = true)
	public byte[] lastPayload;

	public boolean hasSessionKey() {
		return !(sessionKey == null || sessionKey.length == 0);
	}

	public ReloginModel toReloginModel() {
		ReloginModel model = new ReloginModel();
		try {
			// Each set bit marks the field index present in the payload.
			SparseBooleanArray valids = new SparseBooleanArray();
			// For example, a mask of 5 sets bits 0 and 2, so only the fields indexed 0 and 2 are
			// read from the buffer, in the order getFields returns them.
			for (int i = 0; i < 32; i++) {
				boolean value = (checksumSessionKey & (1 << i)) != 0;
				if (value) {
					valids.put(i, value);
				}
			}
			PacketBuffer buffer = PacketBuffer.wrap(lastPayload);
			for (Field field : Serializer.getFields(ReloginModel.class)) {
				FieldIndex field2 = field.getAnnotation(FieldIndex.class);
				if (valids.get(field2.index())) {
					Serializer.setField(field, model, buffer, field2);
				}
			}
		} catch (Exception e) {
			// A failure is only logged, and the model is returned with whatever fields were set
			// before it.
			LogUtils.logException("", e);
		}
		return model;
	}

	public boolean checksumMatches(int checksum) {
		boolean result = false;
		// A null or empty key never matches.
		if (!hasSessionKey()) {
			return result;
		}
		int sum = 0;
		for (int i = 0; i < sessionKey.length; i++) {
			// Masking with 0xFF adds each byte as 0 to 255, so byte -1 counts as 255.
			sum += sessionKey[i] & 0xFF;
		}
		if (sum == checksum) {
			result = true;
		}
		if (!result) {
			LogUtils.logDebug("isCheckSumSessionKey sum = " + sum
					+ "; checksumSessionKey = " + checksum);
		}
		return result;
	}
}
