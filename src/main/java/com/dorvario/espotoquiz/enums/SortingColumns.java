/*
 * Six constants with no fields; declaration order fixes their ordinals and values() order.
 */
package com.dorvario.espotoquiz.enums;

public enum SortingColumns {
    number,
    points,
    name,
    status,
    category,
    type,}
