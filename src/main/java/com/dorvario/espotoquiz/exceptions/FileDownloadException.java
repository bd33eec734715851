package com.dorvario.espotoquiz.exceptions;

/**
 * Checked exception for failed file downloads; callers must catch or declare it.
 */
public class FileDownloadException extends DorvarioException {

    /**
     * Java generated
     */
    private static final long serialVersionUID = 1919513887331526053L;

    /**
     * Default constructor for a {@link FileDownloadException}
     *
     * @param message the message which should be send
     * @param cause   the root cause exception
     */
    public FileDownloadException(String message, Throwable cause) {
        // Passes message and cause up to DorvarioException.
        super(message, cause);
    }

    /**
     * Default constructor for a {@link FileDownloadException}
     *
     * @param message the message which should be send
     */
    public FileDownloadException(String message) {
        // Message only, so there is no cause chain.
        super(message);
    }

    /**
     * Default constructor for a {@link FileDownloadException}
     *
     * @param cause the root cause exception
     */
    public FileDownloadException(Throwable cause) {
        // Message comes from the cause.
        super(cause);
    }

}
