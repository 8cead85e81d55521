/*
 * Builds a GTIN string: appendGtin writes the "(01)" prefix and a leading 9, and appendDigitGroups
 * adds four numbers, each zero-padded to at least three digits. It then appends a check digit
 * computed from the 13 characters that start right after the prefix.
 */
package unnamed;

abstract class AbstractGtinEncoder extends ExpandedFieldDecoder {
	AbstractGtinEncoder(BitArrayRow row) {
		super(row);
	}

	private static void appendCheckDigit(StringBuilder builder, int offset) {
		int sum = 0;
		for (int i = 0; i < 13; ++i) {
			int digit = builder.charAt(i + offset) - '0';
			sum += (i & 1) == 0 ? 3 * digit : digit;
		}
		// Weights alternate 3 and 1 starting at offset; for example, a sum of 87 gives (10 - 7) %
		// 10 = 3, and a sum of 90 gives 0.
		sum = (10 - (sum % 10)) % 10;
		builder.append(sum);
	}

	final void appendGtin(StringBuilder builder, int offset) {
		builder.append("(01)");
		int initialPosition = builder.length();
		builder.append('9');
		this.appendDigitGroups(builder, offset, initialPosition);
	}

	final void appendDigitGroups(StringBuilder builder, int mult, int offset) {
		for (int i = 0; i < 4; ++i) {
			int curDigit = this.getGeneralDecoder().extractNumericValue(10 * i + mult, 10);
			if (curDigit / 100 == 0) {
				builder.append('0');
			}
			if (curDigit / 10 == 0) {
				builder.append('0');
			}
			builder.append(curDigit);
		}
		appendCheckDigit(builder, offset);
	}

	static final int SEGMENT_LENGTH = 40;
}
