/*
 * Reads the primary locale from a context's resource configuration, using the API that fits the
 * platform version.
 */
package com.dorvario.core.utils

import android.content.Context
import android.os.Build
import java.util.Locale

object LocaleHelper {

    /**
     * The locale of the context's current configuration.
     */
    fun getLocale(context: Context): Locale {
        val configuration = context.resources.configuration
        // From Android N the configuration holds a locale list whose first entry is the primary
        // one; older versions have only the single locale field.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) configuration.locales[0] else configuration.locale
    }
}
