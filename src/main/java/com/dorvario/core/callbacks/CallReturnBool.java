/*
 * A single-method callback that takes nothing and returns a boolean.
 */
package com.dorvario.core.callbacks;

public interface CallReturnBool {
    boolean call();
}
