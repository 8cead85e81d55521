package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * This output stream converts newlines (\n) into carriage return/line feed
 * combinations (\r\n).
 * 
 * 
 */
public final class CrLfOutputStream extends FilterOutputStream {

	/**
	 * Flag that tells whether the last byte written was a carriage return.
	 * Defaults to false.
	 */
	private boolean endedWithCarriageReturn = false;

	/**
	 * Constructs a new instance of {@link CrLfOutputStream}.
	 * 
	 * @param output
	 *            The {@link OutputStream} to wrap.
	 */
	public CrLfOutputStream(OutputStream output) {
		super(output);
	}

	/**
	 * Writes a single byte to the destination output.
	 * 
	 * @param inputByte
	 *            The single byte of data to write to the destination.
	 * @throws IOException
	 *             If there is an error writing to the destination.
	 */
	@Override
    public synchronized void write(int inputByte) throws IOException {
		// Check if the input byte is a line feed that needs converting.
		if (inputByte == 10) {
			// Check if the previous byte was a carriage return - there's no
			// need
			// to write another one then.
			if (!this.endedWithCarriageReturn) {
				// A lone \n becomes \r\n. After a \r only the \n is written, so an existing \r\n
				// is not doubled to \r\r\n.
				this.out.write(13);
			}
		} else if (inputByte == 13) {
			// The early return keeps the flag set for the next byte, so a following \n adds no
			// extra \r.
			this.endedWithCarriageReturn = true;
			this.out.write(13);
			return;
		}

		// Always reset the endedWithCarriageReturn flag when a non carriage
		// return
		// is written.
		this.endedWithCarriageReturn = false;

		// Write out the input byte.
		this.out.write(inputByte);
	}

	/**
	 * Writes a set of bytes from the buffer to the destination output.
	 * 
	 * @param inputBuffer
	 *            A buffer containing data to be written.
	 * @throws IOException
	 *             If there is an error writing from the buffer.
	 */
	@Override
    public synchronized void write(byte[] inputBuffer) throws IOException {
		// A null buffer throws NullPointerException here.
		this.write(inputBuffer, 0, inputBuffer.length);
	}

	/**
	 * Writes a set of bytes from the buffer to the destination output.
	 * 
	 * @param inputBuffer
	 *            A buffer containing data to be written.
	 * @param offset
	 *            The offset within the buffer to start writing bytes from.
	 * @param length
	 *            The number of bytes to write.
	 * @throws IOException
	 *             If there is an error writing from the buffer.
	 */
	@Override
    public synchronized void write(byte[] inputBuffer, int offset, int length)
			throws IOException {
		// Every byte goes through write(int), so the flag carries across calls. A \r ending one
		// buffer and a \n starting the next still give a single \r\n.
		while (length-- > 0) {
			this.write(inputBuffer[offset++]);
		}
	}
}
