package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream which will retain data in memory until a specified threshold is reached, and only then commit it to disk. If the stream is
 * closed before the threshold is reached, the data will not be written to disk at all.
 */
public class DeferredFileOutputStream extends ThresholdingOutputStream
{

	/**
	 * The directory to use for temporary files.
	 */
	private final File					directory;
	/**
	 * The output stream to which data will be written prior to the threshold being reached.
	 */
	private MemoryOutputStream		memoryStream;
	/**
	 * The output stream to which data will be written at any given time. This will always be one of {@link #memoryStream} or
	 * a file based stream.
	 */
	private OutputStream			outputStream;
	/**
	 * The file to use when the contents exceeds the threshold.
	 */
	private File					file;
	/**
	 * Flag for closed state of stream.
	 */
	private boolean					closed				= false;
	/**
	 * Temporary file prefix.
	 */
	private final String			prefix;
	/**
	 * Temporary file suffix.
	 */
	private final String			suffix;

	/**
	 * Constructs an instance of this class which will trigger an event at the specified threshold, and save data to a temporary file beyond
	 * that point.
	 *
	 * @param threshold
	 *        The number of bytes at which to trigger an event
	 * @param prefix
	 *        Prefix to use for the temporary file
	 * @param suffix
	 *        Suffix to use for the temporary file
	 * @param directory
	 *        Temporary file directory.
	 */
	public DeferredFileOutputStream(final int threshold, final String prefix, final String suffix, final File directory)
	{
		// The delegated constructor must run first, so the prefix check comes after it. A null
		// prefix throws here.
		this(threshold, null, prefix, suffix, directory);

		if (prefix == null) { throw new IllegalArgumentException("Temporary file prefix is missing"); }
	}

	/**
	 * Constructs an instance of this class which will trigger an event at the specified threshold, and save data to a file beyond that
	 * point.
	 *
	 * @param threshold
	 *        The number of bytes at which to trigger an event
	 * @param outputFile
	 *        The file to which data is saved beyond the threshold
	 */
	public DeferredFileOutputStream(final int threshold, final File outputFile)
	{
		// The file is known from the start, so getFile() returns it even before the threshold is
		// reached.
		this(threshold, outputFile, null, null, null);
	}

	/**
	 * Constructs an instance of this class which will trigger an event at the specified threshold, and save data either to a file beyond that
	 * point.
	 *
	 * @param threshold
	 *        The number of bytes at which to trigger an event
	 * @param outputFile
	 *        The file to which data is saved beyond the threshold
	 * @param prefix
	 *        Prefix to use for the temporary file
	 * @param suffix
	 *        Suffix to use for the temporary file
	 * @param directory
	 *        Temporary file directory
	 */
	private DeferredFileOutputStream(
			final int threshold,
			final File outputFile,
			final String prefix,
			final String suffix,
			final File directory)
	{
		super(threshold);
		file = outputFile;

		// Every write goes to this memory buffer until the threshold is crossed.
		memoryStream = new MemoryOutputStream(1024);
		outputStream = memoryStream;

		this.prefix = prefix;
		this.suffix = suffix;
		this.directory = directory;
	}

	/**
	 * Determines whether or not the data for this output stream has been retained in memory.
	 *
	 * @return {@code true} if the data is available in memory; {@code false} otherwise
	 */
	public boolean isInMemory()
	{
		// Data stays in memory exactly as long as the threshold has not been exceeded.
		return !isThresholdExceeded();
	}

	/**
	 * Returns the data for this output stream as an array of bytes, assuming that the data has been retained in memory. If the data was
	 * written to disk, this method returns {@code null}.
	 *
	 * @return The data for this output stream, or {@code null} if no such data is available.
	 */
	public byte[] getData()
	{
		// memoryStream is cleared once the data has moved to disk, so null here means the data
		// lives in the file.
		if (memoryStream != null)
		{
			return memoryStream.toByteArray();
		}
		return null;
	}

	/**
	 * Returns either the output file specified in the constructor or the temporary file created or null.
	 * <p>
	 * If the constructor specifying the file is used then it returns that same output file, even when threshold has not been reached.
	 * <p>
	 * If constructor specifying a temporary file prefix/suffix is used then the temporary file created once the threshold is reached is
	 * returned If the threshold was not reached then {@code null} is returned.
	 * 
	 * @return The file for this output stream, or {@code null} if no such file exists.
	 */
	public File getFile()
	{
		return file;
	}

	/**
	 * Returns the current output stream. This may be memory based or disk based, depending upon the current state with respect to the
	 * threshold.
	 */
	@Override
	protected OutputStream getStream()
	{
		return outputStream;
	}

	/**
	 * Switches the underlying output stream from a memory based stream to one that is backed by disk.
	 * 
	 * @exception IOException
	 *            if an error occurs.
	 */
	@Override
	protected void thresholdReached() throws IOException
	{
		// Only the temp-file constructor sets a prefix. The temp file is created at the moment the
		// threshold is crossed. A null directory makes File.createTempFile use the system default.
		if (prefix != null)
		{
			file = File.createTempFile(prefix, suffix, directory);
		}

		FileOutputStream fos = new FileOutputStream(file);
		try
		{
			// The buffered bytes are copied first, so the file holds everything written so far. If
			// the copy fails, the file stream is closed and writes still go to memory.
			memoryStream.writeTo(fos);
		}
		catch (IOException e)
		{
			fos.close();
			throw e;
		}

		// The switch to the file happens only after the copy succeeded. After it, getData()
		// returns null.
		outputStream = fos;
		memoryStream = null;
	}

	/**
	 * Close this output stream.
	 *
	 * @throws IOException
	 *         if an error occurs.
	 */
	@Override
	public void close() throws IOException
	{
		super.close();
		// Set after super.close(), so if that throws, the stream stays unclosed and writeTo()
		// keeps refusing.
		closed = true;
	}

	/**
	 * Writes the data of this stream, from memory or from the file, to the given output stream.
	 *
	 * @throws IOException
	 *         if this stream is not yet closed or an error occurs.
	 */
	public void writeTo(final OutputStream out) throws IOException
	{
		// we may only need to check if this is closed if we are working with a file
		// but we should force the habit of closing wether we are working with
		// a file or memory.
		if (!closed) { throw new IOException("Stream not closed"); }

		// While in memory, memoryStream is still non-null, because it is cleared only when the
		// threshold is crossed.
		if (isInMemory())
		{
			memoryStream.writeTo(out);
		}
		else
		{
			// The file is reopened for reading and always closed afterwards. The target stream is
			// left open.
			FileInputStream fis = new FileInputStream(file);
			try
			{
				IoUtils.copy(fis, out);
			}
			finally
			{
				IoUtils.closeQuietly(fis);
			}
		}
	}

}
