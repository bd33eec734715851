/*
 * Round-trips values through the converters that store DorvarioDate, QuizType and string lists in
 * the database, using plain JUnit without Android. Each test converts a value to its stored form
 * and back, then compares; the date and list tests also cover unset, empty and null inputs.
 */
package com.dorvario.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvario.core.database.StringListConverter;
import com.dorvario.core.models.DorvarioDate;
import com.dorvario.espotoquiz.enums.QuizType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class CoreConvertersTest {

    @Test
    public void dorvarioDateReadsTheServerFormatAndRoundTripsThroughTheStore() {
        DorvarioDate date = new DorvarioDate();
        // A date-time string in the server's format must come back from getStringDate exactly as
        // given.
        date.setDate("2026-05-04 13:02:01");
        assertEquals("2026-05-04 13:02:01", date.getStringDate());

        DorvarioDate.DorvarioDateConverter converter = new DorvarioDate.DorvarioDateConverter();
        DorvarioDate stored = converter.convertToEntityProperty(converter.convertToDatabaseValue(date));
        // The stored form must keep the millisecond value, not only the text.
        assertEquals(date.getDateLong(), stored.getDateLong());
        assertEquals("2026-05-04 13:02:01", stored.getStringDate());
    }

    @Test
    public void anUnsetDorvarioDateHasTimeZeroEverywhere() {
        // Null, empty, zero and unparsable text all leave the date unset, which reads as time 0
        // and an empty string.
        for (String unset : new String[]{null, "", "0", "not a date"}) {
            DorvarioDate date = new DorvarioDate();
            date.setDate(unset);
            assertEquals(0, date.getDateLong());
            assertEquals("", date.getStringDate());
        }
        DorvarioDate.DorvarioDateConverter converter = new DorvarioDate.DorvarioDateConverter();
        // Unset dates survive the store as time 0, and a null stored value also reads as a date at
        // time 0, not as null.
        assertEquals(0, converter.convertToEntityProperty(converter.convertToDatabaseValue(new DorvarioDate())).getDateLong());
        assertEquals(0, converter.convertToEntityProperty(null).getDateLong());
    }

    @Test
    public void everyQuizTypeRoundTripsThroughTheStore() {
        QuizType.QuizTypeConverter converter = new QuizType.QuizTypeConverter();
        for (QuizType type : QuizType.values()) {
            // Covers every enum value, so a value added later without a stored mapping fails here.
            assertEquals(type, converter.convertToEntityProperty(converter.convertToDatabaseValue(type)));
        }
    }

    @Test
    public void stringListsRoundTripIncludingEmptyAndNull() {
        StringListConverter converter = new StringListConverter();
        // The items hold a comma, quote marks and an empty string, so the stored encoding must
        // keep separators and quotes inside items and keep an empty last item.
        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b, \"c\"", ""));
        assertEquals(list, converter.convertToEntityProperty(converter.convertToDatabaseValue(list)));
        assertTrue(converter.convertToEntityProperty(converter.convertToDatabaseValue(new ArrayList<>())).isEmpty());
        // A null stored value reads as an empty list, while a null list is stored as null.
        assertTrue(converter.convertToEntityProperty(null).isEmpty());
        assertNull(converter.convertToDatabaseValue(null));
    }
}
