package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {

	/**
	 * A mutable static shared by all callers; decodeFile and decodeStream read it at call time.
	 */
	public static int maxImageSize = 720;

	public static void setMaxImageSize(int size) {
		maxImageSize = size;
	}

	/**
	 * Rounds longSide / max, so the result need not be a power of two: 2000 / 720 = 2.78, which
	 * rounds to 3. Images within the limit keep a sample size of 1.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options, int maxImageSize) {
		final int longSide = Math.max(options.outHeight, options.outWidth);
		int sampleSize;
		if (longSide > maxImageSize) {
			sampleSize = Math.round((float) longSide / maxImageSize);
		} else {
			sampleSize = 1;
		}
		return sampleSize;
	}

	/**
	 * Returns the largest power of 2 that keeps both halves of the image
	 * dimensions at least as large as the requested size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Example: a 4000x3000 image requested at 1000x1000 has halves of 2000x1500; doubling
		// while both stay at or above the request gives 2.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Read an image file from a file path, scale it to fit within a maximum
	 * size and returns a Bitmap object.
	 */
	public static Bitmap decodeFile(String filePath) {
		// Decode with inJustDecodeBounds = true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		// This first pass reads only the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateSampleSize(options, maxImageSize);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// RGB_565 and dithering, set above, also apply to this second decode.
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Reads the whole stream into memory because it is decoded twice, once for bounds and once for
	 * pixels; a read error keeps whatever was read so far.
	 */
	public static Bitmap decodeStream(final InputStream in) {
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		final byte[] temp = new byte[1024];
		try {
			while (true) {
				int count = in.read(temp);
				if (count > -1) {
					buffer.write(temp, 0, count);
				} else {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			buffer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Two separate streams are needed, because the bounds pass consumes the first one.
		final InputStream calculatedInputStream = new ByteArrayInputStream(
				buffer.toByteArray());
		final InputStream decodeBitmapInputStream = new ByteArrayInputStream(
				buffer.toByteArray());
		

		BitmapFactory.Options calculateOptions = new BitmapFactory.Options();
		calculateOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(calculatedInputStream, null, calculateOptions);

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = calculateSampleSize(calculateOptions, maxImageSize);

		return BitmapFactory.decodeStream(decodeBitmapInputStream, null, decodeOptions);
	}
}
