/*
 * Encoder with type id 31 that holds a width and height (default 80 by 24). getValues turns them
 * into an int sequence: the type id, then the two bytes of width and the two bytes of height, with
 * any byte equal to 255 written twice.
 */
package unnamed;

public class WindowSizeEncoder extends BaseEncoder
{

	protected static final int	TYPE_ID	= 31;

	private int					width	= 80;
	private int					height	= 24;

	public WindowSizeEncoder(final int width, final int height)
	{
		super(TYPE_ID, false, false, false, false);
		this.width = width;
		this.height = height;
	}

	public WindowSizeEncoder(final int width, final int height, final boolean in, final boolean out,
			final boolean onlyIfChanged, final boolean override)
	{
		super(TYPE_ID, in, out, onlyIfChanged, override);
		this.width = width;
		this.height = height;
	}

	/**
	 * Type id followed by the width and height bytes; a byte of 255 is written twice.
	 */
	@Override
	public int[] getValues()
	{
		int i = 0;
		int mask = 0;
		// Width fills the upper 16 bits and height the lower 16, so each is treated as a 16-bit
		// value.
		int value = (width << 16) + height;
		int nBytes = 5;

		if (width % 256 == 255)
		{
			nBytes++;
		}

		if (width / 256 == 255)
		{
			nBytes++;
		}

		if (height % 256 == 255)
		{
			nBytes++;
		}

		if (height / 256 == 255)
		{
			nBytes++;
		}

		int[] temp = new int[nBytes];

		temp[i++] = TYPE_ID;

		// Example: width 255 and height 24 give 31, 0, 255, 255, 0, 24. The shift steps through
		// 24, 16, 8 and 0, and the loop stops once nBytes slots are filled.
		for (int shift = 24; i < nBytes; shift -= 8)
		{
			mask = 255 << shift;
			temp[i] = (value & mask) >>> shift;

			if (temp[i++] == 255)
			{
				temp[i++] = 255;
			}
		}

		return temp;
	}
}
