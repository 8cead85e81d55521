/*
 * Decodes an Aztec symbol from a binary bitmap in up to two passes over one AztecDetector built
 * from image.a(). It tries detect(false) first, and tries detect(true) only when the first pass
 * yields no decoder result. Each pass gives its detection to a new AztecDecoder, whose
 * EventPayload supplies the text, raw bytes, bit length, byte segments and level string that are
 * copied into the returned Result. An optional hint callback receives the corner points of the
 * pass that succeeded.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link Reader} to read Aztec codes.
 */
public final class AztecReader implements Reader
{
    /**
     * Passing no hints means no point callback is notified.
     */
    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException
    {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
            throws NotFoundException, FormatException
    {
        AztecDetector detector = new AztecDetector(image.a());
        ResultPoint[] points = null;
        // Failures of the first pass are kept so that, if the second pass also fails, the first
        // pass's error is the one reported.
        NotFoundException notFoundException = null;
        FormatException formatException = null;
        EventPayload decoderResult = null;
        try {
            final DecodedResult detectorResult1 = detector.detect(false);
            points = detectorResult1.getPoints();
            // If detection succeeds but decoding throws, points already holds the first-pass
            // corners; the second pass overwrites them.
            decoderResult = (new AztecDecoder().decode(detectorResult1));
        } catch (NotFoundException e) {
            notFoundException = e;
        } catch (FormatException e) {
            formatException = e;
        }
        // Retry with the mirrored detection when the first attempt fails
        if (decoderResult == null) {
            try {
                final DecodedResult detectorResult2 = detector.detect(true);
                points = detectorResult2.getPoints();
                decoderResult = (new AztecDecoder().decode(detectorResult2));
            } catch (NotFoundException | FormatException e) {
                // Example: the first pass is not found and the second pass has a format error, so
                // the NotFoundException is thrown. The second pass's own exception is thrown only
                // when the first pass recorded none.
                if (notFoundException != null) {
                    throw notFoundException;
                }
                if (formatException != null) {
                    throw formatException;
                }
                throw e;
            }
        }
        if (hints != null) {
            ResultPointCallback rpcb = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
            if (rpcb != null) {
                for (ResultPoint pt : points) {
                    rpcb.foundPossibleResultPoint(pt);
                }
            }
        }
        Result result = new Result(decoderResult.getMimeType(), decoderResult.getData(),
                decoderResult.getBitLength(), points, BarcodeFormat.AZTEC, System.currentTimeMillis());
        List<byte[]> byteSegments = decoderResult.getChunks();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getName();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public void reset()
    {
        // do nothing
    }

}
