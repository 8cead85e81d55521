package unnamed;

import android.renderscript.Element;

public class AckStartMessage implements Typed
{
	/**
	 * The width is given as the platform's signed 8-bit data type constant.
	 */
	@IntLength(length = Element.DataType.SIGNED_8)
	public enum Result
	{
		UNKNOWN,
		CORRECTLY_XNCODE
	}

	@LogField
	public Result result;
	@LogField(index = 0x01)
	public String username;
	@LogField(index = 0x02)
	public String password;

	@LogField(index = 0x03)
	public String deviceId;

	@LogField(index = 0x04)
	public String token;

	@LogField(index = 0x05)
	public int count;
	@LogField(index = 0x06)
	public boolean enabled;

	@LogField(index = 0x07)
	public short port;

	@LogField(index = 0x08)
	public byte flags;

	/**
	 * ACK_START is the type that AckSwitchMap maps to case 1.
	 */
	@Override
	public BbMessageType getType()
	{
		return BbMessageType.ACK_START;
	}
}
