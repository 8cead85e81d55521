package unnamed;

import android.renderscript.Element;

/**
 * The FieldLength annotation sizes this enum as a signed 8-bit field.
 */
@FieldLength(length = Element.DataType.SIGNED_8)
public enum TripType {
	NORMAL,
	RETURN,
	LONG,
	CONTRACT
}
