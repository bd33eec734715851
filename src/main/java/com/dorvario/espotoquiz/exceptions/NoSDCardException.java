package com.dorvario.espotoquiz.exceptions;

/**
 * Checked exception for missing external storage; only a message constructor exists.
 */
public class NoSDCardException extends DorvarioException {
    /**
     * Logging tag built from the class name.
     */
    private static final String LOG_TAG = "TabGame."
            + NoSDCardException.class.getSimpleName() + ".java";

    /**
     * Java generated
     */
    private static final long serialVersionUID = 4490286287212404253L;

    /**
     * Default constructor for a {@link NoSDCardException}
     *
     * @param message the message which should be send
     */
    public NoSDCardException(String message) {
        // No cause can be attached with this constructor.
        super(message);
    }

}
