/*
 * A message of type ACK_CONFIRM_DONE carrying a token and a location (field index 1). The token
 * serves as its label, and its timeout action is RELOGIN.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class ConfirmDonePacket extends BaseMessage implements Labeled {
	@FieldIndex public String token;
	@FieldIndex(index=1) public LatLng location;

	public ConfirmDonePacket(String token, LatLng location) {
		this.token = token;
		this.location = location;
	}

	@Override
	public String getLabel() {
		return token;
	}

	@Override
	public MessageType getType() {
		return MessageType.ACK_CONFIRM_DONE;
	}

	@Override
	public Action getTimeoutAction() {
		return Action.RELOGIN;
	}
}
