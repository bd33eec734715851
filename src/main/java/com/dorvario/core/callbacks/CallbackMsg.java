/*
 * A single-method callback that receives one message string.
 */
package com.dorvario.core.callbacks;

public interface CallbackMsg {
    void call(String msg);
}
