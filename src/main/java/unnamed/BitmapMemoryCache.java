package unnamed;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Bitmaps are held through references made by createReference. get and remove return null when a
 * key is absent or its reference has been cleared.
 */
public abstract class BitmapMemoryCache implements ImageCache {

    /**
     * Map for cache that contains bitmaps with cached images.It isn't thread-safe
     * cache, but this map is thread-safe.<br />
     * See {@link Collections#synchronizedMap(Map)} for more information.
     */
    private final Map<String, Reference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, Reference<Bitmap>>());

    @Override
    public boolean put(String key, Bitmap value) {
        // Replaces any earlier entry for the key and always reports success.
        cache.put(key, createReference(value));
        return true;
    }

    @Override
    public void clear() {
        cache.clear();
    }

    @Override
    public Bitmap get(String key) {
        Reference<Bitmap> reference = cache.get(key);
        return reference != null ? reference.get() : null;
    }

    @Override
    public Bitmap remove(String key) {
        Reference<Bitmap> bmpRef = cache.remove(key);
        return bmpRef == null ? null : bmpRef.get();
    }

    @Override
    public Collection<String> keys() {
        // Iterating a synchronized map's view needs the map's own lock. The copy lets callers
        // iterate without holding it.
        synchronized (cache) {
            return new HashSet<String>(cache.keySet());
        }
    }

    /**
     * Creates {@link Reference reference} for {@link Bitmap}.
     *
     * @param value Image bitmap
     * @return Reference for image bitmap
     */
    protected abstract Reference<Bitmap> createReference(Bitmap value);
}
