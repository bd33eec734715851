/*
 * Singleton that caches the active EventListResponse, parsed with Gson from the JSON string stored
 * under activeEventList in the eventlist preferences. getEventListResponse returns the cache or
 * parses storage on first use. saveEventListResponse stores new JSON, drops the cache so that the
 * next read re-parses it, and stamps the save time. clear blanks the JSON and sets that time to 0.
 */
package com.dorvario.espotoquiz.preferences;

import android.content.Context;

import com.dorvario.espotoquiz.response.EventListResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class EventListPreference extends AbstractPreferences {

    private static EventListPreference instance;
    protected static String PREFS_NAME = "eventlist";
    protected static String ACTIVE_PREFS_NAME = "activeEventList";
    private static final String TIMESTAMP_LAST_EVENTLIST_UPDATE = "timestamp_last_eventlist_update";

    /**
     * Null until the first read and after each save or clear.
     */
    private EventListResponse activeResponse;

    public static EventListPreference getInstance() {
        if (instance == null) {
            instance = new EventListPreference();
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
    public synchronized EventListResponse initEventListResponse(Context ctxt) {
        final String jsonStr = getPref(ctxt).readValue(getPrefsActiveName(), null);
        // clear() stores "", which counts as nothing stored
        if (jsonStr == null || jsonStr.isEmpty()) {
            return null;
        }
        final JsonParser parser = new JsonParser();
        // getAsJsonObject needs the stored text to be a JSON object; any other JSON value makes
        // Gson throw.
        final JsonObject json = parser.parse(jsonStr).getAsJsonObject();
        activeResponse = new EventListResponse(json);
        return activeResponse;
    }

    public synchronized EventListResponse getEventListResponse(Context ctxt) {
        // only read from the preferences if not yet instantiated
        if (activeResponse != null) {
            return activeResponse;
        } else {
            return initEventListResponse(ctxt);
        }
    }

    /**
     * The null context matters only if storage is not open yet, in which case getPref uses the
     * current activity.
     */
    public synchronized EventListResponse getEventListResponse() {
        return getEventListResponse(null);
    }

    public synchronized void saveEventListResponse(EventListResponse response, Context ctxt) {
        if (response == null)
            return;
        getPref(ctxt).write(getPrefsActiveName(), response.getJson().toString());
        // Dropping the cache instead of keeping response makes the next get read back what was
        // just stored.
        activeResponse = null;
        setCurrentTimeMillisForUpdate(ctxt, System.currentTimeMillis());
    }

    public void setCurrentTimeMillisForUpdate(Context ctxt, long currentMillis) {
        getPref(ctxt).write(TIMESTAMP_LAST_EVENTLIST_UPDATE, currentMillis);
    }

    public synchronized void clear(Context ctxt) {
        getPref(ctxt).write(getPrefsActiveName(), "");
        activeResponse = null;
        // A timestamp of 0 is far more than one day old by isToRefresh's rule.
        setCurrentTimeMillisForUpdate(ctxt, 0L);
    }
}
