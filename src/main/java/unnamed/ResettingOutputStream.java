package unnamed;

import java.io.OutputStream;

/**
 * A FilterOutput whose close does not close the wrapped stream but swaps it
 * for a stream that discards all further output.
 */
public class ResettingOutputStream extends FilterOutput {

	/**
	 * Constructs a new stream on the OutputStream {@code os}.
	 * 
	 * @param os
	 *            the target OutputStream to write to.
	 */
	public ResettingOutputStream(OutputStream os) {
		super(os);
	}

	/**
	 * Replaces the target stream with one that discards all output; the
	 * original stream is left open.
	 */
	@Override
    public void close() {
		// Later writes go to the discarding stream, and the wrapped stream stays open for its
		// owner.
		out = new NullOutputStream();
	}
}
