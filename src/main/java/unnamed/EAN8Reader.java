/*
 * Reads the middle of an EAN-8 symbol: four digits, then the middle guard, then four more digits,
 * appending each digit to result as a character.
 */
package unnamed;

/**
 * 
 * Implements the EAN-8 UPC/EAN family one-dimensional barcode format reader.
 */

public final class EAN8Reader extends UpcEanReader {

	/**
	 * Scratch widths shared by every decodeMiddle call on this instance; they are zeroed at the
	 * start of each decode.
	 */
	private final int[] counters = new int[4];

	@Override
	protected int decodeMiddle(BitArrayRow row, int[] startRange,
			StringBuilder result) throws com.google.zxing.NotFoundException {

		final int[] counters = this.counters;
		counters[0] = 0;
		counters[1] = 0;
		counters[2] = 0;
		counters[3] = 0;
		final int end = row.getSize();
		int rowOffset = startRange[1];

		for (int x = 0; x < 4 && rowOffset < end; x++) {
			int bestMatch = UpcEanReader.decodeDigit(row, counters,
					rowOffset, UpcEanReader.L_PATTERNS);
			result.append((char) ('0' + bestMatch));
			// The four widths that decodeDigit measured add up to the digit's span, which moves
			// rowOffset on to the next digit.
			for (int counter : counters) {
				rowOffset += counter;
			}
		}

		// Resumes after the end of the middle guard. Both digit loops stop early if the row ends,
		// and the value returned is the offset just past the last digit read.
		rowOffset = UpcEanReader.findGuardPattern(row, rowOffset, true,
				UpcEanReader.MIDDLE_PATTERN)[1];

		for (int x = 0; x < 4 && rowOffset < end; x++) {
			int bestMatch = decodeDigit(row, counters, rowOffset,
					L_PATTERNS);
			result.append((char) ('0' + bestMatch));
			for (int counter : counters) {
				rowOffset += counter;
			}
		}

		return rowOffset;
	}

	@Override
	com.google.zxing.BarcodeFormat getBarcodeFormat() {
		return com.google.zxing.BarcodeFormat.EAN_8;
	}

}
