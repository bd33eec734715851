/*
 * A single-method callback that receives one int value.
 */
package com.dorvario.core.callbacks;

public interface CallbackInt {
    void call(int value);
}
