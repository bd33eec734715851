/*
 * Singleton that stores the main event id and name from a PersonSettingsResponse as two plain
 * values in the personSettings preferences, with no cached response object.
 * savePersonSettingsResponse writes both values plus the save time. clear resets them to 0 and the
 * empty string, and getMainEventId and getMainEventName read them back with those same defaults.
 */
package com.dorvario.espotoquiz.preferences;

import android.content.Context;

import com.dorvario.espotoquiz.DorvarioQuizApplication;
import com.dorvario.espotoquiz.response.PersonSettingsResponse;

@SuppressWarnings("WeakerAccess")
public class PersonSettingsPreference extends AbstractPreferences {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = PersonSettingsPreference.class.getSimpleName();

    private static PersonSettingsPreference instance;
    protected static String PREFS_NAME = "personSettings";
    protected static String ACTIVE_PREFS_NAME = "activePersonSettings";
    private static final String TIMESTAMP_LAST_PERSON_SETTINGS_UPDATE = "timestamp_last_person_settings_update";
    /**
     * Stored values are found by these key strings, so renaming one loses the data already saved
     * under it. The id key has no person- prefix, while the name key has one.
     */
    private static final String PREF_USE_EASY_EVENT_SELECTION = "person-" + "PREF_USE_EASY_EVENT_SELECTION";
    private static final String PREF_MAIN_EVENT_ID = "PREF_MAIN_EVENT_ID";
    private static final String PREF_MAIN_EVENT_NAME = "person-" + "PREF_MAIN_EVENT_NAME";
    private static final String PREF_USE_EASY_LOGIN = "PREF_USE_EASY_LOGIN" + "-" + "PREF_MAIN_EVENT_NAME";

    public static PersonSettingsPreference getInstance() {
        if (instance == null) {
            instance = new PersonSettingsPreference();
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

    public synchronized void savePersonSettingsResponse(PersonSettingsResponse response, Context ctxt) {
        // A null response leaves the stored values and the timestamp unchanged.
        if (response == null)
            return;

        getPref(ctxt).write(PREF_MAIN_EVENT_ID, response.getMainEventId());
        getPref(ctxt).write(PREF_MAIN_EVENT_NAME, response.getMainEventName());
        setCurrentTimeMillisForUpdate(ctxt, System.currentTimeMillis());
    }

    public void setCurrentTimeMillisForUpdate(Context ctxt, long currentMillis) {
        getPref(ctxt).write(TIMESTAMP_LAST_PERSON_SETTINGS_UPDATE, currentMillis);
    }

    public synchronized void clear(Context ctxt) {
        // the event id is read back as an int, so it has to be stored as one
        getPref(ctxt).write(PREF_MAIN_EVENT_ID, 0);
        getPref(ctxt).write(PREF_MAIN_EVENT_NAME, "");
        setCurrentTimeMillisForUpdate(ctxt, 0L);
    }

    public Integer getMainEventId() {
        // Returns 0 when nothing was saved or after clear. The current activity is used only if
        // storage has not been opened yet.
        return getPref(DorvarioQuizApplication.getCurrentActivity()).readValue(PREF_MAIN_EVENT_ID, 0);
    }

    public String getMainEventName() {
        return getPref(DorvarioQuizApplication.getCurrentActivity()).readValue(PREF_MAIN_EVENT_NAME, "");
    }
}
