package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream decorator which enforces a maximum read limit,
 * after which it pretends that the source stream has ended.
 * 
 */
public class LimitedInputStream extends InputStream {

	private final InputStream wrapped;
	private final long limit;
	private long bytesRead = 0;
	private long markedPosition = -1;
	private boolean closeUnderlying = true;

	public LimitedInputStream(InputStream wrapped, long sizeLimit) {
		this.limit = sizeLimit;
		this.wrapped = wrapped;
	}

	public boolean isClosingUnderlying() {
		return closeUnderlying;
	}

	/** {@inheritDoc}
	 * @return 0 if the limit has been reached. */
	@Override
	public int available() throws IOException {
		// Once the limit is hit this reports 0 even if the wrapped stream has more.
		return (limit >= 0 && bytesRead >= limit) ? 0 : wrapped.available();
	}

	/** {@inheritDoc}
	 * @see #isClosingUnderlying() */
	@Override
	public void close() throws IOException {
		// The wrapped stream is closed only while closeUnderlying is true, which is the default.
		if (closeUnderlying) {
			wrapped.close();
		}
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void mark(int readlimit) {
		wrapped.mark(readlimit);
		// Saves the count so reset can restore it along with the wrapped position.
		markedPosition = bytesRead;
	}

	/** {@inheritDoc} */
	@Override
	public boolean markSupported() {
		return wrapped.markSupported();
	}

	/** {@inheritDoc}
	 * @return -1 when the limit is reached */
	@Override
	public int read() throws IOException {
		// Verify that we have not reached the limit
		if (limit >= 0 && bytesRead >= limit) {
			return -1;
		}
		final int result = wrapped.read();
		bytesRead++;
		return result;
	}

	/**
	 * Reads an array and limits the number of read bytes.
	 */
	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if(limit >= 0 && bytesRead >= limit) return -1;
		// Never asks for more than remains: limit 10, 7 already read and len 8 requests 3. The
		// cast cannot overflow since the value is at most len.
		long allowedBytes = limit < 0 ? len : Math.min(len, limit - bytesRead);
		final int bytesRead = wrapped.read(b, off, (int) allowedBytes);
		if (bytesRead == -1) return -1;
		this.bytesRead += bytesRead;
		return bytesRead;
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void reset() throws IOException {
		wrapped.reset();
		// Restores the count saved by the last mark.
		bytesRead = markedPosition;
	}

	/** {@inheritDoc} */
	@Override
	public long skip(long n) throws IOException {
		// Skips are capped at the remaining allowance and counted like reads.
		final long skipped = wrapped.skip(limit >= 0 ? Math.min(n, limit - bytesRead) : n);
		bytesRead += skipped;
		return skipped;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return wrapped.toString();
	}

	public void setCloseUnderlying(boolean flag) {
		closeUnderlying = flag;
	}

	public LimitedInputStream(InputStream wrapped) {
		this(wrapped, -1L);
	}
}
