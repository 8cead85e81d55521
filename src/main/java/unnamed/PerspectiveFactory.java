/*
 * Pluggable perspective warping for BitMatrix2 images, with a shared helper that pulls sample
 * points back inside the image. Callers use the global instance, which setInstance can replace.
 */
package unnamed;

import com.google.zxing.NotFoundException;

public abstract class PerspectiveFactory {

    /**
     * Static global default. Replacing it affects every later getInstance caller.
     */
    private static PerspectiveFactory instance = new PerspectiveGridSampler();

    public static void setInstance(PerspectiveFactory newInstance) {
        instance = newInstance;
    }

    public static PerspectiveFactory getInstance() {
        return instance;
    }

    public abstract BitMatrix2 warpToTarget(BitMatrix2 image,
                                            int dimensionX, int dimensionY, PointTransform to);

    public abstract BitMatrix2 warpPerspective(BitMatrix2 image,
                                               int dimensionX, int dimensionY,
                                               float p1ToX, float p1ToY,
                                               float p2ToX, float p2ToY,
                                               float p3ToX, float p3ToY,
                                               float p4ToX, float p4ToY,
                                               float p1FromX, float p1FromY,
                                               float p2FromX, float p2FromY,
                                               float p3FromX, float p3FromY,
                                               float p4FromX, float p4FromY);

    // Moves points lying just outside the image back onto its border, scanning from both ends
    protected static void clampPoints(BitMatrix2 image, float[] points) throws NotFoundException {
        // points holds x,y pairs. Each coordinate is truncated to int, so -0.5 becomes 0 and needs
        // no nudge.
        int maxX = image.getWidth();
        int maxY = image.getHeight();
        boolean nudged = true;
        int i = 0;
        while (i < points.length - 1 && nudged) {
            int x = (int) points[i];
            int y = (int) points[i + 1];
            // Only one pixel outside is tolerated: x must be in [-1, width] and y in [-1, height],
            // else no barcode is reported.
            if (x < -1 || x > maxX || y < -1 || y > maxY) {
                throw NotFoundException.getNotFoundInstance();
            }
            // The scan stops at the first pair that needed no nudge, so only runs of border points
            // at the front are checked.
            nudged = false;
            // Example with width 100: x 100.3 truncates to 100 and becomes 99, and x -1.2
            // truncates to -1 and becomes 0.
            if (x == -1) {
                points[i] = 0.0f;
                nudged = true;
            } else if (x == maxX) {
                points[i] = maxX - 1;
                nudged = true;
            }
            if (y == -1) {
                points[i + 1] = 0.0f;
                nudged = true;
            } else if (y == maxY) {
                points[i + 1] = maxY - 1;
                nudged = true;
            }
            i += 2;
        }
        // A second pass from the last pair does the same for the tail. Points in the middle,
        // beyond both runs, are never checked.
        nudged = true;
        i = points.length - 2;
        while (i >= 0 && nudged) {
            int x = (int) points[i];
            int y = (int) points[i + 1];
            if (x < -1 || x > maxX || y < -1 || y > maxY) {
                throw NotFoundException.getNotFoundInstance();
            }
            nudged = false;
            if (x == -1) {
                points[i] = 0.0f;
                nudged = true;
            } else if (x == maxX) {
                points[i] = maxX - 1;
                nudged = true;
            }
            if (y == -1) {
                points[i + 1] = 0.0f;
                nudged = true;
            } else if (y == maxY) {
                points[i + 1] = maxY - 1;
                nudged = true;
            }
            i -= 2;
        }
    }
}
