/*
 * Encodes a string as a PDF417 barcode BitMatrix2 through the zxing Writer interface. encode reads
 * optional hints into a Pdf417Encoder, an error-correction level and a margin. encodeToMatrix then
 * encodes the string, picks an orientation and a whole-number scale that fit the requested size,
 * and buildMatrix copies the byte grid into a bit matrix padded by the margin.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import java.nio.charset.Charset;
import java.util.Map;

public final class Pdf417Writer implements Writer
{
	private static final int	DEFAULT_ERROR_CORRECTION	= 2;
	private static final int	DEFAULT_MARGIN				= 30;

	@Override
	public BitMatrix2 encode(final String contents, final BarcodeFormat format, final int width, final int height) throws WriterException
	{
		return encode(contents, format, width, height, null);
	}

	@Override
	public BitMatrix2 encode(
			final String contents,
			final BarcodeFormat format,
			final int width,
			final int height,
			final Map<EncodeHintType, ?> hints) throws WriterException
	{
		if (format != BarcodeFormat.PDF_417) { throw new IllegalArgumentException("Can only encode PDF_417, but got " + format); }
		Pdf417Encoder encoder = new Pdf417Encoder(false);
		int errorCorrection = DEFAULT_ERROR_CORRECTION;
		int margin = DEFAULT_MARGIN;

		// Without hints the defaults apply: error correction 2, margin 30, and the encoder's own
		// settings.
		if (hints != null)
		{
			if (hints.containsKey(EncodeHintType.PDF417_COMPACT))
			{
				// Compact and compaction values are parsed from their string form, so both Boolean
				// and String hint values work.
				encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
			}

			if (hints.containsKey(EncodeHintType.PDF417_COMPACTION))
			{
				encoder.setCompaction(CompactionMode.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
			}

			if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS))
			{
				// The dimensions hint must be a Pdf417Dimensions object, because it is cast rather
				// than parsed.
				Pdf417Dimensions dimensions = (Pdf417Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
				encoder.setDimensions(
						dimensions.getMinCols(),
						dimensions.getMaxCols(),
						dimensions.getMinRows(),
						dimensions.getMaxRows());
			}

			if (hints.containsKey(EncodeHintType.MARGIN))
			{
				// Margin and error correction must print as integers, otherwise parseInt throws
				// NumberFormatException.
				margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
			}

			if (hints.containsKey(EncodeHintType.ERROR_CORRECTION))
			{
				errorCorrection = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
			}

			if (hints.containsKey(EncodeHintType.CHARACTER_SET))
			{
				encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
			}
		}

		return encodeToMatrix(encoder, contents, errorCorrection, width, height, margin);

	}

	private static BitMatrix2 encodeToMatrix(
			final Pdf417Encoder encoder,
			final String contents,
			final int errorCorrection,
			final int width,
			final int height,
			final int margin) throws WriterException
	{
		encoder.encode(contents, errorCorrection);

		byte[][] scaledMatrix = encoder.getMatrixBuilder().build(1, 4);
		// Rotates when the requested area and the symbol differ in orientation. Example: height
		// 300 > width 100 is true, while a symbol of 10 rows by 90 columns gives 90 < 10, which is
		// false, so true != false and the symbol is turned.
		boolean rotated = height > width != scaledMatrix[0].length < scaledMatrix.length;

		if (rotated)
		{
			scaledMatrix = rotateMatrix(scaledMatrix);
		}

		// Uses the smaller whole-number ratio of requested size to symbol size. Example: 400 px
		// over 90 columns gives 4 and 300 px over 40 rows gives 7, so the scale is 4.
		int xScale = width / scaledMatrix[0].length;
		int yScale = height / scaledMatrix.length;
		int scale = xScale < yScale ? xScale : yScale;

		if (scale > 1)
		{
			// Rebuilds with scale and four times scale, the same 1:4 proportion as the first
			// build, and then repeats the rotation.
			scaledMatrix = encoder.getMatrixBuilder().build(scale, scale << 2);

			if (rotated)
			{
				scaledMatrix = rotateMatrix(scaledMatrix);
			}

			return buildMatrix(scaledMatrix, margin);
		}
		return buildMatrix(scaledMatrix, margin);
	}

	private static BitMatrix2 buildMatrix(final byte[][] input, final int margin)
	{
		// The margin is added on both sides of each axis, so a 90-column by 40-row input with
		// margin 30 gives a 150 by 100 matrix.
		int outLen = margin * 2;
		BitMatrix2 matrix = new BitMatrix2(input[0].length + outLen, input.length + outLen);

		matrix.clear();
		// Here x counts input rows and y counts columns. Row 0 is written at height - margin - 1
		// and each later row one line higher, so the rows end up in reverse vertical order inside
		// the margin. Only cells equal to 1 are set.
		for (int x = 0, oY = matrix.getHeight() - margin - 1; x < input.length; x++, oY--)
		{
			byte[] row = input[x];

			for (int y = 0; y < input[0].length; y++)
			{
				if (row[y] == 1)
				{
					matrix.set(y + margin, oY);
				}
			}
		}

		return matrix;
	}

	private static byte[][] rotateMatrix(final byte[][] input)
	{
		// Swaps the dimensions: input row y becomes output column length - y - 1, which is a
		// clockwise quarter turn when row 0 is the top.
		byte[][] output = new byte[input[0].length][input.length];
		int oY;

		for (int y = 0; y < input.length; y++)
		{
			oY = input.length - y - 1;
			for (int x = 0; x < input[0].length; x++)
			{
				output[x][oY] = input[y][x];
			}
		}

		return output;
	}
}
