/*
 * Immutable result that passes a bit matrix and result points to BaseReader and adds a mirrored
 * flag plus row and column counts, all fixed at construction and read through getters.
 */
package unnamed;

import com.google.zxing.ResultPoint;

public final class DecodedResult extends BaseReader {
    private final int rowCount;
    private final int columnCount;
    private final boolean isMirrored;

    public DecodedResult(BitMatrix2 bits, ResultPoint[] points, boolean isMirrored, int rowCount, int columnCount) {
        super(bits, points);
        this.isMirrored = isMirrored;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
    }

    public boolean isMirrored() {
        return this.isMirrored;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public int getColumnCount() {
        return this.columnCount;
    }
}
