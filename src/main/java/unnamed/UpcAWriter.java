/*
 * UPC-A barcode writer that checks the format, then hands the work to an EAN-13 encoder with a
 * zero put in front of the contents.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import java.util.Map;

public final class UpcAWriter implements Writer {

    /**
     * One encoder per writer instance, reused for every call.
     */
    private final Ean13Encoder ean13Writer = new Ean13Encoder();

    @Override
    public BitMatrix2 encode(String contents, BarcodeFormat format, int width, int height) {
        // The short form passes null hints on to the full encode.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix2 encode(String contents,
                             BarcodeFormat format,
                             int width,
                             int height,
                             Map<EncodeHintType, ?> hints) {

        // Any other format is rejected before encoding starts.
        if (format != BarcodeFormat.UPC_A) {
            throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
        }

        // A UPC-A code is the EAN-13 code with a leading 0, so "012345678905" is encoded as
        // "0012345678905".
        return ean13Writer.encode(
            // Encode as EAN-13 with a leading zero
            "0" + contents,
            BarcodeFormat.EAN_13,
            width,
            height,
            hints);
    }

}
