/*
 * A single-method callback that takes nothing and returns nothing.
 */
package com.dorvario.core.callbacks;

public interface Callback {
    void call();
}
