/*
 * Immutable holder of two byte arrays, stored and returned as the same references that were passed
 * in.
 */
package unnamed;

final class ByteArrayPair
{
	private final byte[]	first;
	private final byte[]	second;

	ByteArrayPair(final byte[] first, final byte[] second)
	{
		this.first = first;
		this.second = second;
	}

	public byte[] getFirst()
	{
		return first;
	}

	public byte[] getSecond()
	{
		return second;
	}
}
