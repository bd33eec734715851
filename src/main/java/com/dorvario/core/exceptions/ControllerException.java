/*
 * A checked exception that carries a message together with its cause.
 */
package com.dorvario.core.exceptions;

public class ControllerException extends Exception {

    public ControllerException(String message, Throwable cause) {
        super(message, cause);
    }
}
