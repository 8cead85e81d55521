/*
 * Converts luminance data into black and white bits for ZXing, using one global threshold taken
 * from a 32-bucket histogram. getBlackRow builds the histogram from a single row. getBlackMatrix
 * samples the central three-fifths of four rows, then thresholds the whole image. Both call
 * prepareBuffers first and then estimateBlackPoint, which picks the valley between the histogram's
 * two main peaks. The bucket array and the row buffer are reused across calls.
 */
package unnamed;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;

public class RowBinarizer extends Binarizer {
    private static final int BLOCK_SIZE = 5;
    private static final int BUCKET_COUNT = 32;
    private static final byte[] EMPTY_ROW = new byte[0];
    private static final int MIN_WIDTH = 3;
    /**
     * Each bucket covers 8 luminance levels (value >> 3), so a luminance of 200 falls in bucket
     * 25.
     */
    private final int[] buckets;
    private byte[] rowBuffer = EMPTY_ROW;

    public RowBinarizer(LuminanceSource source) {
        super(source);
        buckets = new int[32];
    }

    @Override
    public BitArrayRow getBlackRow(int y, BitArrayRow row) throws NotFoundException {
        LuminanceSource source = getLuminanceSource();
        int width = source.getWidth();

        if (row == null || row.getSize() < width) {
            row = new BitArrayRow(width);
        } else {
            row.clear();
        }

        prepareBuffers(width);
        byte[] luminances = source.getRow(y, rowBuffer);
        int[] buckets = this.buckets;

        for (int x = 0; x < width; x++) {
            buckets[(luminances[x] & 255) >> 3]++;
        }

        int blackPoint = estimateBlackPoint(buckets);
        // Rows narrower than 3 pixels are compared directly, because the three-pixel filter needs
        // neighbours.
        if (width < MIN_WIDTH) {
            for (int x = 0; x < width; x++) {
                if ((luminances[x] & 255) < blackPoint) {
                    row.set(x);
                }
            }
        } else {
            int left = luminances[0] & 255;
            int center = luminances[1] & 255;

            for (int x = 1; x < width - 1; x++) {
                int right = luminances[x + 1] & 255;

                // A sharpening filter: for a flat run of value v it returns v. With left = right =
                // 100 and center = 60, the result is (240 - 200) / 2 = 20, which is darker than
                // the pixel. The first and last pixels are never set in this branch.
                if (((center << 2) - left - right) / 2 < blackPoint) {
                    row.set(x);
                }

                left = center;
                center = right;
            }
        }

        return row;
    }

    @Override
    public BitGrid getBlackMatrix() throws NotFoundException {
        LuminanceSource source = getLuminanceSource();
        int width = source.getWidth();
        int height = source.getHeight();
        BitGrid matrix = new BitGrid(width, height);

        prepareBuffers(width);
        int[] buckets = this.buckets;
        // Samples the rows at height * 1/5 through 4/5. With a height of 100 these are rows 20,
        // 40, 60 and 80, each from width/5 up to 4*width/5.
        for (int y = 1; y < 5; y++) {
            int row = height * y / 5;
            byte[] luminances = source.getRow(row, rowBuffer);
            int right = (width << 2) / 5;

            for (int x = width / 5; x < right; x++) {
                buckets[(luminances[x] & 255) >> 3]++;
            }
        }

        int blackPoint = estimateBlackPoint(buckets);
        byte[] luminances = source.getMatrix();

        for (int y = 0; y < height; y++) {
            int offset = y * width;

            for (int x = 0; x < width; x++) {
                if ((luminances[offset + x] & 255) < blackPoint) {
                    matrix.set(x, y);
                }
            }
        }

        return matrix;
    }

    @Override
    public Binarizer createBinarizer(LuminanceSource source) {
        return new RowBinarizer(source);
    }

    private void prepareBuffers(int width) {
        if (rowBuffer.length < width) {
            rowBuffer = new byte[width];
        }

        for (int x = 0; x < 32; x++) {
            buckets[x] = 0;
        }
    }

    /**
     * Throws NotFoundException when the two peaks are too close, which means the contrast is too
     * low to threshold.
     */
    private static int estimateBlackPoint(int[] buckets) throws NotFoundException {
        int numBuckets = buckets.length;
        int maxBucketCount = 0;
        int firstPeak = 0;
        int firstPeakSize = 0;

        // The first peak is the tallest bucket; on ties the lowest index wins.
        for (int x = 0; x < numBuckets; x++) {
            if (buckets[x] > firstPeakSize) {
                firstPeak = x;
                firstPeakSize = buckets[x];
            }

            if (buckets[x] > maxBucketCount) {
                maxBucketCount = buckets[x];
            }
        }

        int secondPeak = 0;
        int secondPeakScore = 0;
        for (int x = 0; x < numBuckets; x++) {
            int distanceToBiggestPeak = x - firstPeak;
            // Weighting by squared distance favours a peak far from the tallest one over a tall
            // neighbour of it.
            int score = buckets[x] * distanceToBiggestPeak * distanceToBiggestPeak;

            if (score > secondPeakScore) {
                secondPeak = x;
                secondPeakScore = score;
            }
        }

        if (firstPeak > secondPeak) {
            int temp = firstPeak;
            firstPeak = secondPeak;
            secondPeak = temp;
        }

        // With 32 buckets, peaks 2 or fewer buckets apart cause NotFoundException.
        if (secondPeak - firstPeak <= numBuckets / 16) {
            throw NotFoundException.getNotFoundInstance();
        }

        int bestValley = secondPeak - 1;
        int bestValleyScore = -1;

        for (int x = secondPeak - 1; x > firstPeak; x--) {
            int fromFirst = x - firstPeak;
            // Favours buckets near the brighter peak (the squared distance from the darker one)
            // and buckets with low counts.
            int score = fromFirst * fromFirst * (secondPeak - x) * (maxBucketCount - buckets[x]);

            if (score > bestValleyScore) {
                bestValley = x;
                bestValleyScore = score;
            }
        }

        // Maps the bucket back to a luminance value: bucket 12 gives 96, and pixels darker than
        // that count as black.
        return bestValley << 3;
    }
}
