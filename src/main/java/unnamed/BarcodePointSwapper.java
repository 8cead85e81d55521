/*
 * Swaps the first and third ZXing ResultPoint of a corner array in place, but only when the
 * swapper was built as mirrored and the array holds at least three points.
 */
package unnamed;

public final class BarcodePointSwapper {

    private final boolean mirrored;

    BarcodePointSwapper(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public boolean isMirrored() {
        return this.mirrored;
    }

    public void swapFirstAndLast(com.google.zxing.ResultPoint[] corners) {
        if (!this.mirrored) return;
        if (corners == null || corners.length < 3) return;
        com.google.zxing.ResultPoint temp = corners[0];
        corners[0] = corners[2];
        corners[2] = temp;
    }
}
