/*
 * Unchecked exception that carries a message and optionally a cause. getWrappedCause returns the
 * same value as getCause.
 */
package unnamed;

public class ProcessException extends RuntimeException {
	private static final long serialVersionUID = 5563335279583210658L;

	public ProcessException(String message) {
		super(message);
	}

	/** @deprecated use {@link #getCause()} */
	@Deprecated
	public Throwable getWrappedCause() {
		return super.getCause();
	}


	public ProcessException(String message, Throwable nested) {
		super(message, nested);
	}

}
