/*
 * An SOS alert that carries a device id, an alert type, a text and a location at field indices 0
 * to 3. Its type is ALERT_SOS, and it is acknowledged with ACK_ALERT_SOS.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class SosAlertMessage extends BaseMessage
{
	@FieldIndex(index = 0x00)
	public String deviceId;
	@FieldIndex(index = 0x01)
	public byte alertType;
	@FieldIndex(index = 0x02)
	public String sosMessage;
	@FieldIndex(index = 0x3)
	public LatLng location;

	@Override
	public MessageType getAckType()
	{
		return MessageType.ACK_ALERT_SOS;
	}

	@Override
	public MessageType getType()
	{
		return MessageType.ALERT_SOS;
	}

	public SosAlertMessage(AlertMessage.AlertType alertType)
	{
		// The alert type is stored as its ordinal cast to byte, so reordering AlertType changes
		// the value sent.
		this.alertType = (byte) alertType.ordinal();
	}
	public SosAlertMessage(){

	}
	public SosAlertMessage(AlertMessage.AlertType alertType, String deviceId)
	{
		this.alertType = (byte) alertType.ordinal();
		this.deviceId=deviceId;
	}
}
