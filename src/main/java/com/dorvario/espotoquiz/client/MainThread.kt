package com.dorvario.espotoquiz.client

import android.app.Activity

/**
 * Runs [block] on the UI thread of [activity]; does nothing without an activity.
 */
fun runOnMainThread(activity: Activity?, block: (Activity) -> Unit) {
    // block gets the activity as non-null, so it needs no null check.
    activity?.runOnUiThread { block(activity) }
}
