package com.dorvario.core

import android.content.Context

/**
 * The id of the resource [name] of type [defType] in the app's package, 0 when there is none.
 */
fun resIdByName(context: Context, name: String, defType: String): Int {
    // Looks only in the app's own package, so framework resources are not found here.
    return context.resources.getIdentifier(name, defType, context.packageName)
}
