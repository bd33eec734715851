/*
 * Six constants, each carrying a fixed numeric id from 1 to 6, which valueOf(int) turns back into
 * its constant.
 */
package com.dorvario.espotoquiz.enums;

public enum QuizzieDosenType {
    single(1),
    multi(2),
    route(3),
    buzzer(4),
    milestone(5),
    hiddenRoute(6),
    ;

    private int id;

    QuizzieDosenType(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Searches values() one by one and returns the first id match. An id outside 1 to 6, such as
     * 0, throws instead of returning null. Overloads the built-in valueOf(String) by parameter
     * type.
     */
    public static QuizzieDosenType valueOf(int id) throws UnsupportedOperationException {
        for (QuizzieDosenType t : QuizzieDosenType.values()) {
            if (t.getId() == id) return t;
        }
        throw new UnsupportedOperationException("Dieser Wegpunktdosentyp existiert nicht.");
    }
}
