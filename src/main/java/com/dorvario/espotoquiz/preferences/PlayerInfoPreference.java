/*
 * Singleton caching the active PlayerInfoResponse, parsed with Gson from the JSON stored under
 * activePlayerinfo in the playerinfo preferences, together with its update timestamp.
 * getProfileResponse returns the cache or parses storage. savePlayerinfoResponse writes the JSON
 * and the save time and drops the cache, and clear blanks the JSON and sets the time to 0.
 * isProfilToRefresh passes that timestamp to isToRefresh.
 */
package com.dorvario.espotoquiz.preferences;

import android.content.Context;

import com.dorvario.espotoquiz.response.PlayerInfoResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

@SuppressWarnings("WeakerAccess")
public class PlayerInfoPreference extends AbstractPreferences {


    private static final String PREFS_NAME = "playerinfo";
    private static final String ACTIVE_PREFS_NAME = "activePlayerinfo";
    private static final String TIMESTAMP_LAST_PROFIL_UPDATE = "timestamp_last_playerinfo_update";
    private static PlayerInfoPreference instance;

    /**
     * Null until the first read and after each save or clear.
     */
    private PlayerInfoResponse activeResponse;

    public static PlayerInfoPreference getInstance() {
        if (instance == null) {
            instance = new PlayerInfoPreference();
        }
        return instance;
    }

    /**
     * Treats the empty string left by clear() as absent.
     */
    private synchronized PlayerInfoResponse initProfileResponse(Context ctxt) {
        final String jsonStr = getPref(ctxt).readValue(getPrefsActiveName(), null);
        if (jsonStr == null || jsonStr.isEmpty()) {
            return null;
        }
        final JsonParser parser = new JsonParser();
        // getAsJsonObject throws if the stored value is not a JSON object.
        final JsonObject json = parser.parse(jsonStr).getAsJsonObject();
        activeResponse = new PlayerInfoResponse(json);
        return activeResponse;
    }

    public synchronized PlayerInfoResponse getProfileResponse(Context ctxt) {
        // only read from the preferences if not yet instantiated
        if (activeResponse != null) {
            return activeResponse;
        } else {
            return initProfileResponse(ctxt);
        }
    }

    public synchronized void savePlayerinfoResponse(PlayerInfoResponse response, Context ctxt) {
        if (response == null)
            return;

        getPref(ctxt).write(getPrefsActiveName(), response.getJson().toString());
        // Clearing the cache makes the next getProfileResponse parse the saved JSON.
        activeResponse = null;
        setCurrentTimeMillisForUpdate(ctxt, System.currentTimeMillis());
    }

    public boolean isProfilToRefresh(Context ctxt) {
        // True when no timestamp is stored, when clear has set it to 0, or when the last save was
        // at least 24 hours ago.
        return isToRefresh(ctxt, TIMESTAMP_LAST_PROFIL_UPDATE);
    }

    public void setCurrentTimeMillisForUpdate(Context ctxt, long currentMillis) {
        getPref(ctxt).write(TIMESTAMP_LAST_PROFIL_UPDATE, currentMillis);
    }

    public synchronized void clear(Context ctxt) {
        getPref(ctxt).write(getPrefsActiveName(), "");
        activeResponse = null;
        setCurrentTimeMillisForUpdate(ctxt, 0L);
    }

    @Override
    public String getPrefsActiveName() {
        return ACTIVE_PREFS_NAME;
    }

    @Override
    public String getPrefsName() {
        return PREFS_NAME;
    }
}
