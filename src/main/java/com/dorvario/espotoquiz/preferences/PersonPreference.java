/*
 * Singleton holding the active PersonResponse, read lazily from the JSON string stored under
 * activePerson in the person preferences. getPersonResponse serves the cached object or parses
 * storage on first use. savePersonResponse writes new JSON, discards the cache and records the
 * save time, and clear blanks the JSON and sets that time to 0.
 */
package com.dorvario.espotoquiz.preferences;

import android.content.Context;

import com.dorvario.espotoquiz.response.PersonResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class PersonPreference extends AbstractPreferences {

    private static PersonPreference instance;
    protected static String PREFS_NAME = "person";
    protected static String ACTIVE_PREFS_NAME = "activePerson";
    private static final String TIMESTAMP_LAST_PERSON_UPDATE = "timestamp_last_person_update";

    /**
     * Null until the first read and after each save or clear.
     */
    private PersonResponse activeResponse;

    public static PersonPreference getInstance() {
        if (instance == null) {
            instance = new PersonPreference();
        }
        return instance;
    }

    @Override
    public String getPrefsName() {
        return PREFS_NAME;
    }

    @Override
    public String getPrefsActiveName() {
        return ACTIVE_PREFS_NAME;
    }

    // lazy load from the stored preferences
    public synchronized PersonResponse initPersonResponse(Context ctxt) {
        // clear() writes "" rather than removing the key, so an empty value counts as nothing
        // stored.
        final String jsonStr = getPref(ctxt).readValue(getPrefsActiveName(), null);
        if (jsonStr == null || jsonStr.isEmpty()) {
            return null;
        }
        final JsonParser parser = new JsonParser();
        // The stored text must be a JSON object, or getAsJsonObject throws.
        final JsonObject json = parser.parse(jsonStr).getAsJsonObject();
        activeResponse = new PersonResponse(json);
        return activeResponse;
    }

    public synchronized PersonResponse getPersonResponse(Context ctxt) {
        // only read from the preferences if not yet instantiated
        if (activeResponse != null) {
            return activeResponse;
        } else {
            return initPersonResponse(ctxt);
        }
    }

    public synchronized void savePersonResponse(PersonResponse response, Context ctxt) {
        // A null response leaves the stored person and its timestamp untouched.
        if (response == null)
            return;

        response.getJson();
        getPref(ctxt).write(getPrefsActiveName(), response.getJson().toString());
        // The next getPersonResponse re-parses the saved JSON instead of returning the object
        // passed in.
        activeResponse = null;
        setCurrentTimeMillisForUpdate(ctxt, System.currentTimeMillis());
    }

    public void setCurrentTimeMillisForUpdate(Context ctxt, long currentMillis) {
        getPref(ctxt).write(TIMESTAMP_LAST_PERSON_UPDATE, currentMillis);
    }

    public synchronized void clear(Context ctxt) {
        getPref(ctxt).write(getPrefsActiveName(), "");
        activeResponse = null;
        // Zero marks the data as never updated.
        setCurrentTimeMillisForUpdate(ctxt, 0L);
    }
}
