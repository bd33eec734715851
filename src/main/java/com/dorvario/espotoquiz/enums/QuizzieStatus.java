/*
 * Four statuses with fixed ids from 1 to 4. valueOf(int) and the object-database converter both
 * map an id back to its constant, but they treat unknown ids differently.
 */
package com.dorvario.espotoquiz.enums;

import io.objectbox.converter.PropertyConverter;

public enum QuizzieStatus {
    active(1),
    inactive(2),
    solved(3),
    failed(4);

    private int id;

    QuizzieStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Throws UnsupportedOperationException for any id outside 1 to 4.
     */
    public static QuizzieStatus valueOf(int id) throws UnsupportedOperationException {
        for (QuizzieStatus t : QuizzieStatus.values()) {
            if (t.getId() == id) return t;
        }
        throw new UnsupportedOperationException("Dieser Wegpunktstatus existiert nicht.");
    }

    public static class QuizzieStatusConverter implements PropertyConverter<QuizzieStatus, Integer> {
        @Override
        public QuizzieStatus convertToEntityProperty(Integer databaseValue) {
            // Null stays null in both directions of the conversion.
            if (databaseValue == null) return null;
            for (QuizzieStatus status : QuizzieStatus.values()) {
                if (status.id == databaseValue) return status;
            }

            // An unknown stored id falls back to active instead of throwing, unlike valueOf(int).
            // For example, a stored 7 reads back as active.
            return QuizzieStatus.active;
        }

        @Override
        public Integer convertToDatabaseValue(QuizzieStatus entityProperty) {
            return entityProperty == null ? null : entityProperty.id;
        }
    }
}
