/*
 * Writes length bytes of text, starting at startIndex, as 8-bit values preceded by 5-bit headers;
 * toString shows the inclusive range.
 */
package unnamed;

final class RangeEncoder extends EncodingToken {
	private final short length;
	private final short startIndex;

	RangeEncoder(EncodingToken mappingTable, int startIndex, int maxLength) {
		super(mappingTable);
		this.startIndex = (short) startIndex;
		this.length = (short) maxLength;
	}

	@Override
	public void appendTo(BitArrayRow bits, byte[] text) {
		int padding = 0;
		while (padding < this.length) {
			// A header is 31 in 5 bits followed by a length. Length 40 gives the header 31,31
			// before byte 0 and 31,9 before byte 31. Length 70 gives a single header: 31, then 39
			// in 16 bits.
			if (padding == 0 || (padding == 31 && this.length <= 62)) {
				bits.appendBits(31, 5);
				if (this.length > 62) {
					bits.appendBits(this.length - 31, 16);
				} else if (padding == 0) {
					bits.appendBits(Math.min(this.length, 31), 5);
				} else {
					bits.appendBits(this.length - 31, 5);
				}
			}
			bits.appendBits(text[this.startIndex + padding], 8);
			padding++;
		}
	}

	@Override
	public String toString() {
		return "<" + this.startIndex + "::" + ((this.length + this.startIndex) - 1) + ">";
	}
}
