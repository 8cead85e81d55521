/*
 * Holds everything one image load needs: the URL, cache key, name, callbacks and processor as
 * given, plus the scale type, extra object and cache flag read once from DisplayOptions. Decoding
 * options are copied field by field into a separate BitmapFactory.Options that belongs to the
 * request, and newer fields are copied only on API levels that have them. The remaining methods
 * are plain getters.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.BitmapFactory;
import android.os.Build;

public class ImageLoadRequest {
	private final String url;
	private final String cacheKey;
	private final String name;
	private final Dimensions2 loaderCallback;
	private final ImageScaleType decoder;
	private final ScaleMode listener;
	private final BitmapProcessor processor;
	private final Object extra;
	private final boolean cacheEnabled;
	
	/**
	 * A separate Options instance filled by copyOptions; reference fields such as inTempStorage
	 * and inBitmap still point at the same objects as the source.
	 */
	private final BitmapFactory.Options decodeOptions;
	
	/**
	 * options must be non-null, and its values are read only here, so a later change to it does
	 * not alter this request's scale type, extra or cache flag.
	 */
	public ImageLoadRequest(String url, String cacheKey, String name, Dimensions2 loaderCallBack, ScaleMode listener, BitmapProcessor preprocessor, DisplayOptions options) {
		super();
		this.url = url;
		this.cacheKey = cacheKey;
		this.name = name;
		this.loaderCallback = loaderCallBack;
		this.decoder = options.getImageScaleType();
		this.listener = listener;
		this.processor = preprocessor;
		this.extra = options.getExtra();
		this.cacheEnabled = options.isCacheEnabled();
		
		this.decodeOptions = new BitmapFactory.Options();
		copyOptions(options.getDecodingOptions(), this.decodeOptions);
	}
	
	/**
	 * Copies the fields that exist on every API level first, then inPreferQualityOverSpeed only
	 * from API 10 and inBitmap and inMutable only from API 11, because those fields do not exist
	 * on older devices.
	 */
	private void copyOptions(BitmapFactory.Options source, BitmapFactory.Options dest) {
		dest.inDensity = source.inDensity;
		dest.inDither = source.inDither;
		dest.inInputShareable = source.inInputShareable;
		dest.inJustDecodeBounds = source.inJustDecodeBounds;
		dest.inPreferredConfig = source.inPreferredConfig;
		dest.inPurgeable = source.inPurgeable;
		dest.inSampleSize = source.inSampleSize;
		dest.inScaled = source.inScaled;
		dest.inScreenDensity = source.inScreenDensity;
		dest.inTargetDensity = source.inTargetDensity;
		dest.inTempStorage = source.inTempStorage;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			copyPreferQuality(source, dest);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.copyBitmapOptions(source, dest);
		}
	}
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private void copyPreferQuality(BitmapFactory.Options source, BitmapFactory.Options dest) {
		dest.inPreferQualityOverSpeed = source.inPreferQualityOverSpeed;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void copyBitmapOptions(BitmapFactory.Options source, BitmapFactory.Options dest) {
		dest.inBitmap = source.inBitmap;
		dest.inMutable = source.inMutable;
	}
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @return the decoder
	 */
	public ImageScaleType getDecoder() {
		return decoder;
	}
	/**
	 * @return the cacheKey
	 */
	public String getCacheKey() {
		return cacheKey;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the loaderCallback
	 */
	public Dimensions2 getLoaderCallback() {
		return loaderCallback;
	}
	/**
	 * @return the listener
	 */
	public ScaleMode getListener() {
		return listener;
	}
	
	public boolean isCacheEnabled() {
		return cacheEnabled;
	}
	/**
	 * @return the processor
	 */
	public BitmapProcessor getProcessor() {
		return processor;
	}
	/**
	 * @return the extra
	 */
	public Object getExtra() {
		return extra;
	}
	/**
	 * Returns the request's own copy, not the DisplayOptions instance, so a caller that edits it
	 * changes how this request decodes.
	 */
	public BitmapFactory.Options getDecodeOptions() {
		return this.decodeOptions;
	}
}
