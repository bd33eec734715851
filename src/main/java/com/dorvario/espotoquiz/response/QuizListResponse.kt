/*
 * Builds a list of waypoint quizzes from the data object, reading either its eventwaypoints child
 * or, if that key is absent, the data object itself. Each entry is matched by key: the havingQR
 * flag is skipped, baseUrl and serverUrl are stored, and every other key is parsed as a waypoint
 * through QuizzieResponse.
 */
package com.dorvario.espotoquiz.response

import android.util.Log
import com.dorvario.espotoquiz.model.DorvarioQuizzie
import com.google.gson.JsonObject

/**
 * Response that lists all waypoints
 */
class QuizListResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {

    /**
     * Declared above the init block so that it already exists when parsing adds to it, since
     * Kotlin runs initializers in textual order.
     */
    val quizList: ArrayList<DorvarioQuizzie> = ArrayList()

    var isHavingPw: Boolean = false
        private set
    var isHavingAr: Boolean = false
        private set
    var isHavingQr: Boolean = false
        private set
    var baseUrl: String? = ""
        private set
    var serverUrl: String? = ""
        private set

    init {
        if (dataElement != null) {
            if (dataElement.has("eventwaypoints")) {
                parseQuizzies(getChild(dataElement, "eventwaypoints"))
            } else {
                parseQuizzies(dataElement)
            }
        }
    }

    private fun parseQuizzies(data: JsonObject?) {
        if (data == null) {
            return
        }

        // Only the key is used here; its value is fetched again by name in each branch.
        for ((key) in data.entrySet()) {
            try {
                if ("havingQR".equals(key, ignoreCase = true)) {
                    // the flag entry is skipped and not read as a waypoint
                } else if ("baseUrl".equals(key, ignoreCase = true)) {
                    this.baseUrl = getString(data, "baseUrl")
                } else if ("serverUrl".equals(key, ignoreCase = true)) {
                    this.serverUrl = getString(data, "serverUrl")
                } else {
                    val eventwaypoint = getChild(data, key)

                    if (eventwaypoint != null) {
                        val eventwaypointResponse = QuizzieResponse(eventwaypoint)

                        if (eventwaypointResponse.dorvarioQuizzie != null) {
                            quizList.add(eventwaypointResponse.dorvarioQuizzie!!)
                        }
                    }
                }
            } catch (e: ResponseException) {
                // Errors are caught per entry, so an unreadable waypoint is logged and the
                // remaining entries are still parsed.
                Log.e(LOG_TAG, "Konnte wegpunkt nicht lesen...", e)
            } catch (e: UnsupportedOperationException) {
                Log.e(LOG_TAG, "Konnte wegpunkt nicht lesen...", e)
            }

        }
    }

    companion object {

        private val LOG_TAG = QuizListResponse::class.java.simpleName
    }
}
