package com.dorvario.espotoquiz.enums;

import io.objectbox.converter.PropertyConverter;

/**
 * Quiz types with the integer id stored in the database by QuizTypeConverter.
 */
public enum QuizType {
    text(0),
    mc(1),
    photo(2),
    qr(3),
    open(4),
    video(5),
    open_mc(6),
    voting(7),
    ar(8),
    script(9);

    public final int id;

    QuizType(int id) {
        this.id = id;
    }

    /**
     * Maps only ids 0 to 7; ar (8) and script (9) fall to the default and throw, so a waypoint of
     * those types is not read from a response. The converter below reads every stored id.
     */
    public static QuizType getTypeByInt(int type) throws UnsupportedOperationException {
        switch (type) {
            case 0:
                return QuizType.text;
            case 1:
                return QuizType.mc;
            case 2:
                return QuizType.photo;
            case 3:
                return QuizType.qr;
            case 4:
                return QuizType.open;
            case 5:
                return QuizType.video;
            case 6:
                return QuizType.open_mc;
            case 7:
                return QuizType.voting;
            default:
                throw new UnsupportedOperationException("Dieser Rätseltyp ist nicht erlaubt");
        }
    }

    /**
     * Stores a QuizType as its id; null maps to null in both directions.
     */
    public static class QuizTypeConverter implements PropertyConverter<QuizType, Integer> {
        @Override
        public QuizType convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) return null;

            // Every stored id maps back to its type, ar (8) and script (9) included; any other id
            // throws UnsupportedOperationException from getTypeByInt.
            for (QuizType type : QuizType.values()) {
                if (type.id == databaseValue) return type;
            }
            return QuizType.getTypeByInt(databaseValue);
        }

        @Override
        public Integer convertToDatabaseValue(QuizType entityProperty) {
            return entityProperty == null ? null : entityProperty.id;
        }
    }
}
