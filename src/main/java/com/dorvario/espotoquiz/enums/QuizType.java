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
     * Maps only ids 0 to 7; ar (8) and script (9) fall to the default and throw, so reading those
     * stored ids fails.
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

            // Unboxes the Integer and throws UnsupportedOperationException for any id getTypeByInt
            // does not list.
            return QuizType.getTypeByInt(databaseValue);
        }

        @Override
        public Integer convertToDatabaseValue(QuizType entityProperty) {
            return entityProperty == null ? null : entityProperty.id;
        }
    }
}
