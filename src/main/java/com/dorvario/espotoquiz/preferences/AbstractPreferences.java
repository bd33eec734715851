/*
 * Base for the preference singletons: it lazily opens one PreferenceStorage per instance, named by
 * getPrefsName(), and decides whether a stored update timestamp is stale.
 */
package com.dorvario.espotoquiz.preferences;

import android.content.Context;

import com.dorvario.espotoquiz.DorvarioQuizApplication;

@SuppressWarnings("WeakerAccess")
public abstract class AbstractPreferences {
    protected PreferenceStorage pref;

    public AbstractPreferences() {
    }

    protected PreferenceStorage getPref(Context ctxt) {
        // The first call fixes the storage, and later context arguments are ignored. A null first
        // context falls back to the current activity.
        if (pref == null) {
            if (ctxt == null) {
                pref = new PreferenceStorage(DorvarioQuizApplication.getCurrentActivity(), getPrefsName());
            } else {
                pref = new PreferenceStorage(ctxt, getPrefsName());
            }
        }
        return pref;
    }

    /**
     * returns true, if the last timestamp is older then 1 day or not stored yet
     */
    public boolean isToRefresh(Context ctxt, final String timestampName) {
        long currentTimeMillis = System.currentTimeMillis();
        // Defaulting to now makes a missing timestamp equal to now, which counts as stale. A
        // stored 0 gives thousands of days, also stale, while a timestamp 12 hours old gives 0.5,
        // which is not.
        long lastUpdateMillis = getPref(ctxt).readValue(timestampName, currentTimeMillis);
        double days = (currentTimeMillis - lastUpdateMillis) / 1000.0 / 60.0 / 60.0 / 24.0;
        return (days >= 1.0 || currentTimeMillis == lastUpdateMillis);
    }

    public abstract String getPrefsName();

    public abstract String getPrefsActiveName();
}
