/*
 * Converts an ObjectBox property between an ArrayList of strings and its JSON array text, using
 * one shared Gson instance in both directions.
 */
package com.dorvario.core.database;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import io.objectbox.converter.PropertyConverter;

/**
 * Stores a list of strings as one JSON array string.
 */
public class StringListConverter implements PropertyConverter<ArrayList<String>, String> {

    private static final Gson GSON = new Gson();

    @Override
    public ArrayList<String> convertToEntityProperty(String databaseValue) {
        // Null or empty stored text reads back as an empty list, never null.
        if (databaseValue == null || databaseValue.isEmpty()) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds an ArrayList of
        // String.
        return GSON.fromJson(databaseValue, new TypeToken<ArrayList<String>>() {}.getType());
    }

    @Override
    public String convertToDatabaseValue(ArrayList<String> entityProperty) {
        // A null list is written as null, which then reads back as an empty list.
        return entityProperty == null ? null : GSON.toJson(entityProperty);
    }
}
