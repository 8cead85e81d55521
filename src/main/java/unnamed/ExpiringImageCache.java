package unnamed;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Decorator for {@link ImageCache}. Provides simple cache expiration mechanism for cached images.<br />
 * <br />
 * <b>NOTE:</b> Time-expired images are only removed when an attempt is made to get them through {@link #get(String) get(...)}.
 */
public class ExpiringImageCache implements ImageCache
{

	/**
	 * Stored in milliseconds; a maxAge of 60 seconds becomes 60000.
	 */
	private final long						maxAgeMillis;
	private final ImageCache				delegate;
	private final Map<String, Long>	timestamps	= Collections.synchronizedMap(new HashMap<String, Long>());

	/**
	 * @param delegate
	 *        Wrapped image cache
	 * @param maxAge
	 *        Max age <b>in seconds</b>
	 */
	public ExpiringImageCache(final ImageCache delegate, final long maxAge)
	{
		this.delegate = delegate;
		maxAgeMillis = maxAge * 1000L;
	}

	@Override
	public void clear()
	{
		delegate.clear();
		timestamps.clear();
	}

	@Override
	public Bitmap get(final String key)
	{
		Long timestamp = timestamps.get(key);

		// Entries without a timestamp never expire. An age exactly equal to the maximum still
		// counts as fresh.
		if (timestamp != null && System.currentTimeMillis() - timestamp > maxAgeMillis)
		{
			delegate.remove(key);
			timestamps.remove(key);
		}

		return delegate.get(key);
	}

	@Override
	public Collection<String> keys()
	{
		return delegate.keys();
	}

	@Override
	public boolean put(final String key, final Bitmap value)
	{
		// The timestamp is recorded only when the delegate accepted the value. Putting the same
		// key again resets its age.
		boolean result = delegate.put(key, value);

		if (result)
		{
			timestamps.put(key, System.currentTimeMillis());
		}

		return result;
	}

	@Override
	public Bitmap remove(final String key)
	{
		// The timestamp is dropped first, so a key removed here cannot be expired later by a stale
		// time.
		timestamps.remove(key);

		return delegate.remove(key);
	}
}
