/*
 * Wraps one private SharedPreferences file, named by the caller, behind typed readValue and write
 * overloads and a remove. The file and a single Editor are opened in the constructor. That one
 * editor is reused by every later write and remove, each of which applies and then commits its
 * change.
 */
package com.dorvario.espotoquiz.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorvario.core.DorvarioCoreApplication;

import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class PreferenceStorage {
    private static final String LOG_TAG = PreferenceStorage.class.getSimpleName();

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PreferenceStorage(Context ctxt, String preferenceName) {
        // A null context falls back to the application context, so a store can be opened without
        // an activity.
        if (ctxt == null) {
            ctxt = DorvarioCoreApplication.getAppContext();
        }

        Log.v(LOG_TAG, String.format("creating new private pref %s store", preferenceName));
        prefs = ctxt.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void printPreferences() {
        Log.v(LOG_TAG, "Prefs:");

        if (prefs != null) {
            Map<String, ?> map = prefs.getAll();

            for (Map.Entry<String, ?> entry : map.entrySet()) {
                Log.v(LOG_TAG, entry.getKey() + ":" + entry.getValue().toString());
            }
        }
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    // ///////////////////////////////// READ //////////////////////////////////

    // ints
    public int readValue(String key, int def) {
        // Java picks the overload by the static type of def. SharedPreferences throws
        // ClassCastException when the stored value has another type, so callers must pass a
        // default of the written type; a key written as long, for example, must be read with a
        // long default.
        return prefs.getInt(key, def);
    }

    // floats
    public float readValue(String key, float def) {
        return prefs.getFloat(key, def);
    }

    // String
    public String readValue(String key, String def) {
        return prefs.getString(key, def);
    }

    // boolean
    public boolean readValue(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    // long
    public long readValue(String key, long def) {
        return prefs.getLong(key, def);
    }

    // /////////////////////////////////// WRITE ///////////////////////////////

    // int
    public void write(String key, int value) {
        // apply() puts the value into the in-memory preferences at once, so a following readValue
        // sees it. commit() then saves on the calling thread, and its result is ignored.
        editor.putInt(key, value).apply();
        editor.commit();
    }

    // float
    public void write(String key, float value) {
        editor.putFloat(key, value).apply();
        editor.commit();
    }

    // String
    public void write(String key, String value) {
        editor.putString(key, value).apply();
        editor.commit();
    }

    // boolean
    public void write(String key, boolean value) {
        editor.putBoolean(key, value).apply();
        editor.commit();
    }

    // long
    public void write(String key, long value) {
        editor.putLong(key, value).apply();
        editor.commit();
    }

    // ////////////////////////////// REMOVE //////////////////////////////////

    public void remove(String key) {
        editor.remove(key).apply();
        editor.commit();
    }
}
