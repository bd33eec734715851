package com.dorvario.core.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.objectbox.converter.PropertyConverter;

/**
 * A date as the server writes it ("yyyy-MM-dd HH:mm:ss"); an empty date is "not set" and has
 * the time 0.
 */
public class DorvarioDate {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private Date date;

    public DorvarioDate() {
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * An empty, "0" or unreadable string leaves the date unset.
     */
    public void setDate(String date) {
        // Cleared first, so a failed parse leaves the date unset instead of keeping the old value.
        this.date = null;
        if (date != null && !date.isEmpty() && !date.equals("0")) {
            try {
                // A new formatter for each call, since SimpleDateFormat is not thread-safe.
                // Locale.US keeps the digits ASCII whatever the device language. The device's time
                // zone applies.
                this.date = new SimpleDateFormat(FORMAT, Locale.US).parse(date);
            } catch (ParseException ignored) {
            }
        }
    }

    public void setDate(long millis) {
        this.date = new Date(millis);
    }

    public long getDateLong() {
        // An unset date gives 0, the same value as the epoch itself.
        return date == null ? 0 : date.getTime();
    }

    public String getStringDate() {
        return date == null ? "" : new SimpleDateFormat(FORMAT, Locale.US).format(date);
    }

    /**
     * Stores the date as its milliseconds; an unset date as "".
     */
    public static class DorvarioDateConverter implements PropertyConverter<DorvarioDate, String> {

        @Override
        public DorvarioDate convertToEntityProperty(String databaseValue) {
            DorvarioDate dorvarioDate = new DorvarioDate();
            if (databaseValue != null && !databaseValue.isEmpty()) {
                // Accepts only the milliseconds written by convertToDatabaseValue; any other text
                // throws NumberFormatException.
                dorvarioDate.setDate(Long.parseLong(databaseValue));
            }
            return dorvarioDate;
        }

        @Override
        public String convertToDatabaseValue(DorvarioDate entityProperty) {
            // A null property and an unset date both store "", which reads back as an unset date,
            // not null.
            return entityProperty == null || entityProperty.date == null ? "" : String.valueOf(entityProperty.date.getTime());
        }
    }
}
