package com.dorvario.espotoquiz.exceptions;

/**
 * Checked exception for QR codes that cannot be accepted.
 */
public class InvalidQRCodeException extends DorvarioException {

    /**
     * Java generated
     */
    private static final long serialVersionUID = -2321388588736067260L;

    /**
     * Default constructor for a {@link InvalidQRCodeException}
     *
     * @param message the message which should be send
     * @param cause   the root cause exception
     */
    public InvalidQRCodeException(String message, Throwable cause) {
        // Passes message and cause up unchanged.
        super(message, cause);
    }

    /**
     * Default constructor for a {@link InvalidQRCodeException}
     *
     * @param message the message which should be send
     */
    public InvalidQRCodeException(String message) {
        // Message only, so there is no cause.
        super(message);
    }

    /**
     * Default constructor for a {@link InvalidQRCodeException}
     *
     * @param cause the root cause exception
     */
    public InvalidQRCodeException(Throwable cause) {
        // Message comes from the cause.
        super(cause);
    }

}
