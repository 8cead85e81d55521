/*
 * Contract for a single step that turns one Bitmap into another.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapFilter {
    Bitmap apply(Bitmap bitmap);
}
