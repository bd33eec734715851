package com.dorvario.core.preferences

import android.content.Context
import com.dorvario.espotoquiz.preferences.PreferenceStorage

/**
 * Base of preference objects: one private preference store named by [prefsName].
 */
abstract class AbstractPreference {

    abstract val prefsName: String

    private var pref: PreferenceStorage? = null

    protected fun getPref(context: Context): PreferenceStorage {
        // Created on first use and kept, so later calls ignore their context.
        return pref ?: PreferenceStorage(context, prefsName).also { pref = it }
    }
}
