package com.dorvario.espotoquiz.exceptions;

/**
 * Checked exception for operations that need a network connection.
 */
public class OfflineClientException extends DorvarioException {

	/**
	 * Java generated
	 */
	private static final long serialVersionUID = 6363038553671891947L;

	/**
	 * Default constructor for a {@link OfflineClientException}
	 *
	 * @param message the message which should be send
	 * @param cause   the root cause exception
	 */
	public OfflineClientException(String message, Throwable cause) {
		// Passes message and cause up unchanged.
		super(message, cause);
	}

	/**
	 * Default constructor for a {@link OfflineClientException}
	 *
	 * @param message the message which should be send
	 */
	public OfflineClientException(String message) {
		// Message only, so there is no cause.
		super(message);
	}

	/**
	 * Default constructor for a {@link OfflineClientException}
	 *
	 * @param cause the root cause exception
	 */
	public OfflineClientException(Throwable cause) {
		// Message comes from the cause.
		super(cause);
	}

}
