package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

/**
 * Parses an EAN-13 barcode that encodes a 978- or 979-prefixed ISBN-13.
 */
public final class Isbn13Reader extends BarcodeResultParser {

	@Override
	public IsbnResult decode(Result result) {
		if (result.getBarcodeFormat() != BarcodeFormat.EAN_13) {
			// Only EAN-13 barcodes may be parsed as ISBN-13
			return null;
		}
		String s = BarcodeResultParser.extractText(result);
		// A barcode text of any other length cannot be an ISBN-13, so it is rejected.
		if (s.length() != 13) {
			return null;
		}
		// Only the 978 and 979 prefixes are accepted; other EAN-13 codes give null.
		if (!s.startsWith("978") && !s.startsWith("979")) {
			return null;
		}
		return new IsbnResult(s);
	}

}
