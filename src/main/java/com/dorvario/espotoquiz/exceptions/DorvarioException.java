package com.dorvario.espotoquiz.exceptions;

/**
 * Exception class which handles all more or less special exceptions of the application
 *
 */
public abstract class DorvarioException extends Exception {

    /**
     * Java generated
     */
    private static final long serialVersionUID = -2321388588736067260L;

    /**
     * Default constructor for exceptions. Used for printing error messages locically and
     * stores a message for later information about what went wrong so that a more dedicated
     * error behavior can be executed depending on the error.
     *
     * @param message the message which should be send
     * @param cause   the root cause exception
     */
    public DorvarioException(final String message, final Throwable cause) {
        // Keeps both the message and the cause so callers can inspect the root failure.
        super(message, cause);
    }

    /**
     * Default constructor for exceptions. Used for printing error messages locically and
     * stores a message for later information about what went wrong so that a more dedicated
     * error behavior can be executed depending on the error.
     *
     * @param message the message which should be handled
     */
    public DorvarioException(final String message) {
        // No cause is attached; getCause returns null.
        super(message);
    }

    /**
     * Default constructor for exceptions. Used if the message of the throwable can be used for
     * the new and more dedicated exception as well.
     *
     * @param cause the cause for the exception
     */
    public DorvarioException(final Throwable cause) {
        // Without a message, Throwable takes cause.toString() as the message, or null when cause
        // is null.
        super(cause);
    }
}
