/*
 * Holds the fields of a start acknowledgement and reports its type as ACK_START through getType.
 * result carries a FieldIndex with no explicit index, and the other fields carry indices 0x01 to
 * 0x08.
 */
package unnamed;

import android.renderscript.Element;

public class AckStartMessage implements Typed
{
	/**
	 * The Result enum is tagged with the SIGNED_8 data type through DataTypeAnnotation.
	 */
	@DataTypeAnnotation(length = Element.DataType.SIGNED_8)
	public enum Result
	{
		UNKNOWN,
		CORRECTLY_XNCODE
	}

	@FieldIndex
	public Result result;
	@FieldIndex(index = 0x01)
	public String username;
	@FieldIndex(index = 0x02)
	public String password;

	@FieldIndex(index = 0x03)
	public String deviceId;

	@FieldIndex(index = 0x04)
	public String token;

	@FieldIndex(index = 0x05)
	public int count;
	@FieldIndex(index = 0x06)
	public boolean enabled;

	@FieldIndex(index = 0x07)
	public short port;

	@FieldIndex(index = 0x08)
	public byte flags;

	@Override
	public BlackBoxMessageType getType()
	{
		return BlackBoxMessageType.ACK_START;
	}
}
