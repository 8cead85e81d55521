/*
 * Turns a bit row into text in a fixed order: the GTIN part, then "(392", then a numeric value
 * read at bit 48, then ")", then the general-purpose field that starts at bit 50.
 */
package unnamed;

/**
 * Decodes data carrying the (392) application identifier.
 */
final class Gs1Ai392Decoder extends AbstractGtinEncoder {

	private static final int HEADER_LENGTH = 8;
	private static final int VALUE_DIGIT_COUNT = 2;

	Gs1Ai392Decoder(BitArrayRow information) {
		super(information);
	}

	@Override
	public String parseInformation() {
		try {
			// Rows shorter than 48 bits cannot hold the fields read below, so they are rejected
			// before any decoding starts.
			if (getInformation().getSize() < 48) {
				throw com.google.zxing.n.a();
			}

			StringBuilder buff = new StringBuilder();

			appendGtin(buff, HEADER_LENGTH);

			int firstPayloadSize = getDecoder().decodeNumeric(48, VALUE_DIGIT_COUNT);

			buff.append("(392").append(firstPayloadSize).append(')');
			AIDecoder decoder = getDecoder().decodeGeneralPurpose(50, null);

			buff.append(decoder.getValue());
			return buff.toString();
		} catch (Throwable t) {
			// Whatever was thrown, checked or not, passes through unchanged, even though
			// parseInformation declares no exceptions.
			throw rethrow(t);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
