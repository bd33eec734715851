/*
 * A single-method callback that receives one boolean value.
 */
package com.dorvario.core.callbacks;

public interface CallbackBool {
    void call(boolean value);
}
