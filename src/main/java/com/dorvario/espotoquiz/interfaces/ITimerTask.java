/*
 * Declares one action, perform, that takes no arguments and returns nothing.
 */
package com.dorvario.espotoquiz.interfaces;

public interface ITimerTask {

    void perform();
}
