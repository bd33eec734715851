package com.dorvario.espotoquiz.exceptions;

/**
 * Checked exception for JSON client failures.
 */
public class JsonClientException extends DorvarioException {

    /**
     * Java generated
     */
    private static final long serialVersionUID = -2321388588736067260L;

    /**
     * Default constructor for a {@link JsonClientException}
     *
     * @param message the message which should be send
     * @param cause   the root cause exception
     */
    public JsonClientException(String message, Throwable cause) {
        // Passes message and cause up unchanged.
        super(message, cause);
    }

    /**
     * Default constructor for a {@link JsonClientException}
     *
     * @param message the message which should be send
     */
    public JsonClientException(String message) {
        // Message only, so there is no cause.
        super(message);
    }

    /**
     * Default constructor for a {@link JsonClientException}
     *
     * @param cause the root cause exception
     */
    public JsonClientException(Throwable cause) {
        // Message comes from the cause.
        super(cause);
    }

}
