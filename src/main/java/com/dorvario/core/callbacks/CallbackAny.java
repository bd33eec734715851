/*
 * A single-method callback that receives one value of type T.
 */
package com.dorvario.core.callbacks;

public interface CallbackAny<T> {
    void call(T value);
}
