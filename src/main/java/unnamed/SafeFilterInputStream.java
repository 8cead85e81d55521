/*
 * Wraps an InputStream and passes every read through hooks. beforeRead gets the requested byte
 * count, onBytesRead gets the count returned, and handleIoError gets any IOException. By default
 * the hooks do nothing and errors are rethrown. A subclass can override them to count bytes or to
 * absorb failures; when a failure is absorbed the methods return 0 or -1.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class SafeFilterInputStream extends FilterInputStream {
	
	public SafeFilterInputStream(InputStream inputStream) {
		super(inputStream);
	}

	protected void onBytesRead(int bytesread) throws IOException
	{ }
	
	protected void beforeRead(int maxRead)
	{ }
	
	protected void handleIoError(IOException e) throws IOException
	{
		throw e;
	}

	@Override
	public int available() throws IOException {
		try {
			return super.available();
		} catch (IOException e) {
			handleIoError(e);
			return 0;
		}
	}

	@Override
	public void close() throws IOException {
		try {
			super.in.close();
		} catch (IOException e) {
			handleIoError(e);
		}
	}

	/**
	 * mark and markSupported go straight to the wrapped stream and skip the hooks.
	 */
	@Override
	public synchronized void mark(int i) {
		super.in.mark(i);
	}

	@Override
	public boolean markSupported() {
		return super.in.markSupported();
	}

	@Override
	public int read() throws IOException {
		try {
			beforeRead(1);
			int b = super.in.read();
			// A single-byte read reports 1, or -1 at the end of the stream.
			onBytesRead(b == -1 ? -1 : 1);
			return b;
		} catch (IOException e) {
			handleIoError(e);
			return -1;
		}
	}

	@Override
	public synchronized void reset() throws IOException {
		try {
			super.in.reset();
		} catch (IOException e) {
			handleIoError(e);
		}
	}

	@Override
	public long skip(long n) throws IOException {
		try {
			return super.in.skip(n);
		} catch (IOException e) {
			handleIoError(e);
			return 0;
		}
	}
	
	@Override
	public int read(byte[] b) throws IOException {
		try {
			// A null array is reported to beforeRead as 0; the read that follows still gets the
			// null.
			beforeRead(b != null ? b.length : 0);
			int r = super.in.read(b);
			// r can be -1 at the end of the stream and is passed to onBytesRead unchanged.
			onBytesRead(r);
			return r;
		} catch (IOException e) {
			handleIoError(e);
			return -1;
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		try {
			beforeRead(len);
			int r = super.in.read(b, off, len);
			onBytesRead(r);
			return r;
		} catch (IOException e) {
			handleIoError(e);
			return -1;
		}
	}
	
}
