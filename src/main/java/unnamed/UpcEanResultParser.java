/*
 * Accepts only UPC-A, UPC-E, EAN-8 and EAN-13 results whose text passes isValidChecksum, and
 * returns null otherwise. An 8-character UPC-E text is expanded with UpcEConverter. The result
 * pairs the raw text with the possibly converted form.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

/**
 * Parses strings of digits that represent a UPC code.
 */
public final class UpcEanResultParser extends BarcodeResultParser {

  @Override
  public NamedCode parse(Result result) {
    BarcodeFormat format = result.getBarcodeFormat();
    if (format != BarcodeFormat.UPC_A && format != BarcodeFormat.UPC_E &&
        format != BarcodeFormat.EAN_8 && format != BarcodeFormat.EAN_13) {
      return null;
    }
    String rawText = getText(result);
    if (!isValidChecksum(rawText, rawText.length())) {
      return null;
    }

    String valid = rawText;
    // Only an 8-character UPC-E text is converted; any other accepted length is passed through
    // unchanged as the second value.
    if (format == BarcodeFormat.UPC_E && valid.length() == 8) {
      valid = UpcEConverter.convert(rawText);
    }
    return new NamedCode(rawText, valid);
  }

}
