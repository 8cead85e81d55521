/*
 * Message holding a version byte, a label and a list of keyed entries, with FieldIndex fixing the
 * field order; isItemsEmpty treats a null list as empty.
 */
package unnamed;

import android.renderscript.Element;

import java.util.List;

public class ItemListMessage {
	public static final int TYPE_COMPLEX = 1;
	public static final int TYPE_EXTENDED = 2;
	public static final int TYPE_SIMPLE = 0;
	/**
	 * FieldIndex puts version first, label second and items last, the reverse of declaration
	 * order.
	 */
	@FieldIndex(index = 2)
	public List<ItemEntry> items;
	@FieldIndex(index = 1)
	public String label;
	@FieldIndex(index = 0)
	public byte version;

	/**
	 * NO_DEPENDANT has ordinal 0 and DEPENDANT has ordinal 1; the annotation gives the type a
	 * SIGNED_8 length.
	 */
	@DataTypeAnnotation(length = Element.DataType.SIGNED_8)
	public enum DependantType {
		NO_DEPENDANT, DEPENDANT
	}

	/**
	 * Fields are declared out of order; FieldIndex sets key, startValue, endValue, dependantType,
	 * code, description.
	 */
	public static class ItemEntry implements Keyed {
		@FieldIndex(index = 4)
		public String code;
		@FieldIndex(index = 3)
		public DependantType dependantType;
		@FieldIndex(index = 5)
		public String description;
		@FieldIndex(index = 2)
		public int endValue;
		@FieldIndex(index = 0)
		public String key;
		@FieldIndex(index = 1)
		public int startValue;

		@Override
		public String getKey() {
			return this.key;
		}
	}

	public boolean isItemsEmpty() {
		return this.items == null || this.items.size() == 0;
	}
}
