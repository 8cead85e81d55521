/*
 * Parses barcode text starting with "tel:" or "TEL:" into a TelResult; other text, including mixed
 * case like "Tel:", yields null. "TEL:+123?x" gives number "+123" and URI "tel:+123?x".
 */
package unnamed;

import com.google.zxing.Result;

public final class TelUriParser extends BarcodeResultParser {

    @Override
    public TelResult parse(Result result) {
        String rawText = BarcodeResultParser.resultText(result);
        if (!rawText.startsWith("tel:") && !rawText.startsWith("TEL:")) {
            return null;
        } else {
            String telURI = rawText.startsWith("TEL:") ? "tel:" + rawText.substring(4) : rawText;
            int queryStart = rawText.indexOf('?', 4);
            String number = queryStart < 0 ? rawText.substring(4) : rawText.substring(4, queryStart);
            return new TelResult(number, telURI, null);
        }
    }
}
