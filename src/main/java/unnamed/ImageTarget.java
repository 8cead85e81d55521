/*
 * Describes where an image is shown: its view, id, size, scale mode and readiness, plus bitmap and
 * drawable setters that return a boolean.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface ImageTarget {

    View getView();

    int getId();

    boolean setBitmap(Bitmap bmp);

    boolean setDrawable(Drawable drawable);

    int getWidth();

    int getHeight();

    ScaleMode getOptions();

    boolean isReady();
}
