package unnamed;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Memory cache implementation which stores bitmap objects in to {@link WeakReference}.
 */
public class WeakBitmapCache extends BitmapMemoryCache {

	/**
	 * Weak references let the collector reclaim a bitmap once nothing else holds it strongly.
	 */
	@Override
	protected Reference<Bitmap> createReference(Bitmap value) {
		return new WeakReference<Bitmap>(value);
	}
}
