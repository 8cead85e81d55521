/*
 * Turns a 60-bit row into text: parseResult rejects any other row size, then appends two parts
 * into one builder through the inherited appendGtin and appendNumber helpers, in that order.
 */
package unnamed;

abstract class AbstractNumericParser extends PaddedNumberWriter {

	private static final int FIRST_PART_LENGTH = 5;
	private static final int SECOND_PART_LENGTH = 15;

	AbstractNumericParser(BitArrayRow row) {
		super(row);
	}

	@Override
	public String parseResult() throws com.google.zxing.n {
		BitArrayRow row = getRow();
		// the row must hold exactly 60 bits
		if (row.getSize() != 60) {
			throw com.google.zxing.n.a();
		}

		StringBuilder result = new StringBuilder();

		appendGtin(result, FIRST_PART_LENGTH);
		appendNumber(result, 45, SECOND_PART_LENGTH);

		return result.toString();
	}

}
