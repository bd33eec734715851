/*
 * Keeps a concurrent map from entry ids to JSON strings and persists the whole map as one JSON
 * object under the subclass's getPrefsKeys() key. initHashMap fills the map from storage,
 * saveHashMap writes it back, and the clear methods drop entries. Map changes reach that stored
 * object only when saveHashMap runs.
 */
package com.dorvario.espotoquiz.preferences;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public abstract class AbstractListPreferences extends AbstractPreferences {
    private static final String LOG_TAG = AbstractListPreferences.class.getSimpleName();

    protected ConcurrentHashMap<String, String> cachedPrefs = new ConcurrentHashMap<>();

    public AbstractListPreferences() {
    }

    public synchronized void initHashMap(PreferenceStorage prefs, Context context) {
        // Reads through the prefs argument rather than getPref, and does nothing if either
        // argument is null. Loaded ids overwrite equal ids already in the map and leave the
        // others.
        if (context != null && prefs != null) {
            try {
                final String json = prefs.readValue(getPrefsKeys(), null);

                if (json != null) {
                    final JSONObject obj = new JSONObject(json);

                    String qId;
                    String entryJson;
                    Iterator<String> nameItr = obj.keys();

                    while (nameItr.hasNext()) {
                        qId = nameItr.next();
                        try {
                            entryJson = obj.get(qId).toString();
                            cachedPrefs.put(qId, entryJson);
                        } catch (JSONException e) {
                            // A failing entry is skipped so that the rest still load.
                            Log.e(LOG_TAG, "", e);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    public synchronized void saveHashMap(final Context ctxt) {
        // With a null context nothing is written, and the stored JSON stays as it was.
        if (ctxt != null) {
            final JSONObject json = new JSONObject(cachedPrefs);
            getPref(ctxt).write(getPrefsKeys(), json.toString());
        }
    }

    public synchronized void clear(final Context context) {
        PreferenceStorage prefs = getPref(context);

        if (prefs != null) {
            // Each cached value is also used as a preference key and removed, and then the map's
            // own key is removed.
            for (Map.Entry<String, String> entry : cachedPrefs.entrySet()) {
                String value = entry.getValue();
                prefs.remove(value);
            }

            prefs.remove(getPrefsKeys());
            cachedPrefs.clear();
        }
    }

    public synchronized void clear(final Context context, String key, String prefsKey) {
        PreferenceStorage prefs = getPref(context);

        if (prefs != null) {
            for (Map.Entry<String, String> entry : cachedPrefs.entrySet()) {
                String value = entry.getValue();

                // The prefsKey preference is removed only if some cached value equals it. The
                // stored JSON keeps the entry for key until saveHashMap runs.
                if (value.equals(prefsKey)) {
                    prefs.remove(value);
                }
            }

            cachedPrefs.remove(key);
        }
    }

    /* key under which the cached map is stored as JSON */
    public abstract String getPrefsKeys();
}
