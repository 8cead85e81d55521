package unnamed;

import android.content.Intent;

/**
 * Thrown when the user needs to (re)enter credentials. It may carry an intent that can be used to enter them.
 */
public class ReauthRequiredException extends AccountException
{
	/**
	 * Set only by the Intent constructor; null for every other constructor.
	 */
	private Intent	intent;

	/**
	 * Creates a new {@code ReauthRequiredException} exception with an intent.
	 *
	 * @param intent
	 *        an intent to prompt the user to enter their credentials
	 */
	public ReauthRequiredException(final Intent intent)
	{
		super();
		this.intent = intent;
	}

	/**
	 * Creates a new {@code ReauthRequiredException} exception from a response.
	 *
	 * @param error
	 *        the response that caused the exception
	 */
	public ReauthRequiredException(final NetworkResponse error)
	{
		super(error);
	}

	/**
	 * Creates a new {@code ReauthRequiredException} exception with a message.
	 *
	 * @param detailMessage
	 *        a description of the exception
	 */
	public ReauthRequiredException(final String detailMessage)
	{
		super(detailMessage);
	}

	/**
	 * Creates a new {@code ReauthRequiredException} exception with a message and a cause.
	 *
	 * @param detailMessage
	 *        a description of the exception
	 * @param cause
	 *        the cause of the exception
	 */
	public ReauthRequiredException(final String detailMessage, final Exception cause)
	{
		super(detailMessage, cause);
	}

	/**
	 * Creates a new {@code ReauthRequiredException} exception with no detail message.
	 */
	public ReauthRequiredException()
	{
		super();
	}

	public Intent getIntent()
	{
		return intent;
	}

	@Override
	public String getMessage()
	{
		// While an intent is present, this fixed text replaces any detail message.
		return intent != null ? "User needs to (re)enter credentials." : super.getMessage();
	}
}
