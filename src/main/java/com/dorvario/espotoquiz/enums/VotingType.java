/*
 * Five voting kinds with ids from 1 to 5. VotingTypeConverter stores each one as its id and reads
 * it back through getTypeByInt.
 */
package com.dorvario.espotoquiz.enums;

import io.objectbox.converter.PropertyConverter;

public enum VotingType {
    MC(1),
    Stars(2),
    Smileys(3),
    Thumbs(4),
    Text(5);

    final int id;

    VotingType(int id) {
        this.id = id;
    }

    /**
     * Covers exactly ids 1 to 5; any other value throws, with the rejected id in the message.
     */
    public static VotingType getTypeByInt(int type) throws UnsupportedOperationException {
        switch (type) {
            case 1:
                return MC;
            case 2:
                return Stars;
            case 3:
                return Smileys;
            case 4:
                return Thumbs;
            case 5:
                return Text;
            default:
                throw new UnsupportedOperationException("Dieser Votingtyp ist nicht erlaubt: " + type);
        }
    }

    public static class VotingTypeConverter implements PropertyConverter<VotingType, Integer> {
        @Override
        public VotingType convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) return null;

            // An unknown stored id, such as 0, makes the read throw UnsupportedOperationException
            // rather than fall back to a default.
            return VotingType.getTypeByInt(databaseValue);
        }

        @Override
        public Integer convertToDatabaseValue(VotingType entityProperty) {
            return entityProperty == null ? null : entityProperty.id;
        }
    }
}
