package com.dorvario.espotoquiz.exceptions;

/**
 * Exception class which handles methods connected with the use case controller
 *
 */
public class UseCaseControllerException extends DorvarioException {
    /**
     * Java generated
     */
    private static final long serialVersionUID = -171079012532524293L;

    /**
     * Default constructor for exceptions. Used for printing error messages locically and
     * stores a message for later information about what went wrong so that a more dedicated
     * error behavior can be executed depending on the error.
     *
     * @param message the message which should be send
     * @param cause   the root cause exception
     */
    public UseCaseControllerException(final String message, final Throwable cause) {
        // Keeps the message and wraps the underlying failure as the cause.
        super(message, cause);
    }

    /**
     * Default constructor for exceptions. Used for printing error messages locically and
     * stores a message for later information about what went wrong so that a more dedicated
     * error behavior can be executed depending on the error.
     *
     * @param message the message which should be handled
     */
    public UseCaseControllerException(final String message) {
        // Use when no underlying exception exists; getCause stays null.
        super(message);
    }

    /**
     * Default constructor for exceptions. Used if the message of the throwable can be used for
     * the new and more dedicated exception as well.
     *
     * @param cause the cause for the exception
     */
    public UseCaseControllerException(final Throwable cause) {
        // Reuses the cause's text as the message, which is null if cause is null.
        super(cause);
    }
}
