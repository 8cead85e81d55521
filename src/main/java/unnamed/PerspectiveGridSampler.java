/*
 * Resamples a quadrilateral region of a bit image onto a grid of topScanLength columns by
 * bottomScanLength rows. A perspective transform built from the two sets of four corners maps the
 * centre of each grid cell into the image. The image pixel found there decides whether the cell is
 * set. Non-positive dimensions, or points that land outside the image, end in NotFoundException.
 */
package unnamed;

import com.google.zxing.NotFoundException;

/**
 * Samples a grid from an image by mapping each target pixel through a {@link PerspectiveTransform}.
 */
public final class PerspectiveGridSampler extends PerspectiveFactory {

  @Override
  public BitMatrix2 warpPerspective(BitMatrix2 image,
                                       int topScanLength,
                                       int bottomScanLength,
                                       float p1ToX, float p1ToY,
                                       float p2ToX, float p2ToY,
                                       float p3ToX, float p3ToY,
                                       float p4ToX, float p4ToY,
                                       float p1FromX, float p1FromY,
                                       float p2FromX, float p2FromY,
                                       float p3FromX, float p3FromY,
                                       float p4FromX, float p4FromY) {
    PerspectiveTransform transform = PerspectiveTransform.quadrilateralToQuadrilateral(
                                         p1ToX, p1ToY, p2ToX, p2ToY, p3ToX, p3ToY, p4ToX, p4ToY,
                                         p1FromX, p1FromY, p2FromX, p2FromY, p3FromX, p3FromY, p4FromX, p4FromY);

    return warpToTarget(image, topScanLength, bottomScanLength, transform);
  }

  @Override
  public BitMatrix2 warpToTarget(BitMatrix2 image,
                                    int topScanLength,
                                    int bottomScanLength,
                                    PerspectiveTransform transform) {
    if (topScanLength <= 0 || bottomScanLength <= 0) {
      throw sneakyThrow(NotFoundException.getNotFoundInstance());
    }

    BitMatrix2 bits = new BitMatrix2(topScanLength, bottomScanLength);
    // Holds one row of interleaved x, y pairs; the same array is refilled for each row and
    // transformed in place.
    float[] points = new float[topScanLength * 2];
    for (int y = 0; y < bottomScanLength; y++) {
      int max = points.length;
      float iValue = y + 0.5f;
      for (int x = 0; x < max; x += 2) {
        // Each point is a cell centre: with topScanLength 3 and row 0, the array becomes 0.5, 0.5,
        // 1.5, 0.5, 2.5, 0.5 before the transform.
        points[x] = (x / 2) + 0.5f;
        points[x + 1] = iValue;
      }
      transform.transformPoints(points);
      // Keep the transformed points inside the image
      PerspectiveFactory.clampPoints(image, points);
      try {
        for (int x = 0; x < max; x += 2) {
          // The cast truncates each transformed coordinate to the pixel that contains it.
          if (image.get((int) points[x], (int) points[x + 1])) {
            // Black(-ish) pixel
            bits.set(x / 2, y);
          }
        }
      } catch (ArrayIndexOutOfBoundsException aioobe) {
        // Some transformed points still lie outside the image
        throw sneakyThrow(NotFoundException.getNotFoundInstance());
      }
    }
    return bits;
  }

  // Rethrows a checked exception that the overridden signature does not declare
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased, so the original exception is thrown unchanged. The RuntimeException
    // return type lets callers write throw sneakyThrow(...) to end the method.
    throw (T) thrown;
  }
}
