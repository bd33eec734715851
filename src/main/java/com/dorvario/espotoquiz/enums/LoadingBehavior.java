/*
 * Three constants with no fields; their ordinals follow declaration order.
 */
package com.dorvario.espotoquiz.enums;

public enum LoadingBehavior {
    LoadListIfEmpty,
    UpdateListOrLoadIfEmpty,
    LoadNewList,
}
