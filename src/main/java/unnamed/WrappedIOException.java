package unnamed;

import java.io.IOException;
import java.io.Serializable;

/**
 * WrappedIOException wraps an {@link IOException} together with a payload, so that
 * only the exceptions carrying a matching payload are unwrapped and rethrown.
 */
public class WrappedIOException extends LegacyIoException {
	
	private final Serializable payload;
	
	/**
	 * Creates a new WrappedIOException with supplied payload and cause.
	 */
	public WrappedIOException(IOException cause, Serializable payload) {
		super(cause.getMessage(), cause);
		this.payload = payload;
	}
	
	/**
	 * Tests whether a wrapped exception's payload matches the supplied payload.
	 */
	public static boolean matches(Throwable throwable, Object payload) {
		return payload != null
				&& throwable instanceof WrappedIOException
				&& payload.equals(((WrappedIOException) throwable).payload);
	}
	
	/**
	 * Tests whether a wrapped exception's payload matches the supplied payload,
	 * and rethrows the wrapped exception if it matches.
	 */
	public static void rethrowIfMatches(Throwable throwable, Object payload) 
			throws IOException {
		if (matches(throwable, payload)) {
			throw ((WrappedIOException) throwable).getCause();
		}
	}
	
	/**
	 * Gets the payload for this exception.
	 */
	public Serializable getPayload() {
		return payload;
	}
	
	@Override
	public IOException getCause() {
		return (IOException) super.getCause();
	}
	
	private static final long serialVersionUID = -6994123481142850163L;
}
