/*
 * Decodes PDF417 barcodes from a bitmap for the single-result and multi-result reader interfaces.
 * decodeAll asks the detector for candidate symbols, then decodes each point set with codeword
 * width bounds from minDistance and maxDistance. It wraps every decoded payload in a Result with
 * error correction and optional extra metadata. decode keeps the first result or throws
 * NotFoundException, and decodeMultiple turns the other two decode exceptions into
 * NotFoundException.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.multi.MultipleBarcodeReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Pdf417MultiReader implements Reader, MultipleBarcodeReader {
    /**
     * Shared zero-length array for toArray: with no results it is returned itself, which is
     * harmless because an empty array cannot be changed.
     */
    private static final Result[] EMPTY_RESULTS = new Result[0];

    private static Result[] decodeAll(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean multiple)
            throws com.google.zxing.d, com.google.zxing.h, NotFoundException {
        List<Result> results = new ArrayList();
        // The multiple flag is passed straight to the detector, so it decides whether more than
        // one symbol is looked for.
        Pdf417DetectionResult detectionResult = Pdf417Detector.detect(image, hints, multiple);
        for (ResultPoint[] points : detectionResult.getPoints()) {
            // Each detected point set has at least eight entries. Entries 4 to 7 go to the
            // scanning decoder, and the distance helpers read entries 0 to 7.
            EventPayload decoderResult = Pdf417ScanningDecoder.decode(detectionResult.getBits(), points[4], points[5], points[6], points[7], minDistance(points), maxDistance(points));
            Result result = new Result(decoderResult.getMimeType(), decoderResult.getData(), points, BarcodeFormat.PDF_417);
            // The payload's getName value becomes the error correction level metadata.
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getName());
            // The tag must be a Pdf417Metadata or null; extra metadata is attached only when it is
            // present.
            Pdf417Metadata pdf417ResultMetadata = (Pdf417Metadata) decoderResult.getTag();
            if (pdf417ResultMetadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        return (Result[]) results.toArray(EMPTY_RESULTS);
    }

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, com.google.zxing.d, com.google.zxing.h {
        return decode(image, null);
    }

    @Override
    public Result[] decodeMultiple(BinaryBitmap image) throws NotFoundException {
        return decodeMultiple(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws NotFoundException, com.google.zxing.d, com.google.zxing.h {
        // Only one symbol is requested, and just the first result is used.
        Result[] results = decodeAll(image, hints, false);
        // Both an empty array and a null first entry are reported the same way, as not found.
        if (results.length == 0 || results[0] == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        return results[0];
    }

    @Override
    public Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException {
        try {
            return decodeAll(image, hints, true);
        } catch (com.google.zxing.d | com.google.zxing.h e) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * The class has no instance fields, so there is no state to clear.
     */
    @Override
    public void reset() {
    }

    private static int minDistance(ResultPoint[] detectedPattern) {
        // Compares four point pairs, (0,4), (6,2), (1,5) and (7,3), and scales the second and
        // fourth distances by 17/18 with integer division before taking the minimum. For example,
        // a distance of 90 becomes 1530 / 18 = 85.
        return Math.min(Math.min(pointDistanceOrMax(detectedPattern[0], detectedPattern[4]), pointDistanceOrMax(detectedPattern[6], detectedPattern[2]) * 17 / 18), Math.min(pointDistanceOrMax(detectedPattern[1], detectedPattern[5]), pointDistanceOrMax(detectedPattern[7], detectedPattern[3]) * 17 / 18));
    }

    private static int pointDistanceOrMax(ResultPoint a, ResultPoint b) {
        if (a == null || b == null) {
            return Integer.MAX_VALUE;
        }
        // The distance is the absolute difference of the two points' a() values, truncated toward
        // zero to an int.
        return (int) Math.abs(a.a() - b.a());
    }

    private static int maxDistance(ResultPoint[] detectedPattern) {
        // Uses the same four pairs and 17/18 scaling as minDistance but keeps the largest value.
        // Pairs with a missing point count as 0 here, so they cannot raise the maximum.
        return Math.max(Math.max(pointDistance(detectedPattern[0], detectedPattern[4]), pointDistance(detectedPattern[6], detectedPattern[2]) * 17 / 18), Math.max(pointDistance(detectedPattern[1], detectedPattern[5]), pointDistance(detectedPattern[7], detectedPattern[3]) * 17 / 18));
    }

    /**
     * Matches pointDistanceOrMax except for the null case, which returns 0 so it suits a maximum.
     */
    private static int pointDistance(ResultPoint a, ResultPoint b) {
        if (a == null || b == null) {
            return 0;
        }
        return (int) Math.abs(a.a() - b.a());
    }
}
