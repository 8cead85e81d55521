package unnamed;

import android.renderscript.Element;

/**
 * The DataTypeAnnotation annotation sizes this enum as a signed 8-bit field.
 */
@DataTypeAnnotation(length = Element.DataType.SIGNED_8)
public enum TripType {
	NORMAL,
	RETURN,
	LONG,
	CONTRACT
}
