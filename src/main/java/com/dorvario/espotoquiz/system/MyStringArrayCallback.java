/*
 * Callback interface that passes a list of strings to its single method.
 */
package com.dorvario.espotoquiz.system;

import java.util.ArrayList;

public interface MyStringArrayCallback {
    void call(ArrayList<String> params);
}
