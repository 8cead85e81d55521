/*
 * Holds an id, a value array and two result points on the same row y, built at x1 and x2; equality
 * and hashing use the id alone.
 */
package unnamed;

public final class DetectorResult {

    private final com.google.zxing.ResultPoint[] pointCount;
    private final int[] pointValues;
    /**
     * Holds the id passed to the constructor, which getId, equals and hashCode read.
     */
    private final int pointsDistance;

    public DetectorResult(int id, int[] values, int x1, int x2, int y) {
        pointsDistance = id;
        pointValues = values;
        pointCount = new com.google.zxing.ResultPoint[]{
                new com.google.zxing.ResultPoint(x1, y),
                new com.google.zxing.ResultPoint(x2, y)
        };
    }

    public com.google.zxing.ResultPoint[] getPoints() {
        return pointCount;
    }

    public int[] getValues() {
        return pointValues;
    }

    public int getId() {
        return pointsDistance;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DetectorResult)) {
            return false;
        }
        DetectorResult decoration = (DetectorResult) object;
        // Two results with the same id are equal even when their values or points differ, which
        // keeps equals consistent with hashCode.
        return pointsDistance == decoration.pointsDistance;
    }

    @Override
    public int hashCode() {
        return pointsDistance;
    }
}
