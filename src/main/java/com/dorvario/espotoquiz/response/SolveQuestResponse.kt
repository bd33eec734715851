/*
 * Reads the result of a submitted answer from the data object, such as whether it was correct, the
 * correct answer text, the tries and the waypoint id.
 */
package com.dorvario.espotoquiz.response

import android.app.Activity
import android.util.Log
import com.dorvario.espotoquiz.enums.QuizzieStatus
import com.google.gson.JsonObject

/**
 * Response to a submitted answer
 */
class SolveQuestResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {

    var status: QuizzieStatus = QuizzieStatus.active
        private set
    val correctAnswer: String? = getString(dataElement, "answers_str")
    private val serverMessage: String? = getString(dataElement, "message")
    val isCorrect: Boolean = getBoolean(dataElement, "correct")
    val updateId: Int = getInt(dataElement, "wp_id")
    val tries: Int = getInt(dataElement, "tries")

    init {
        try {
            // An UnsupportedOperationException from reading or converting status leaves the
            // default active status in place.
            this.status = QuizzieStatus.valueOf(getInt(dataElement, "status"))
        } catch (e: UnsupportedOperationException) {
            Log.e(LOG_TAG, "", e)

            this.status = QuizzieStatus.active
        }

    }

    fun getServerMessage(activity: Activity): String {
        // Requires a message in the data object; if it is missing, the !! throws.
        return resolveMessageToString(activity, this.serverMessage!!)
    }

    companion object {
        private val LOG_TAG = SolveQuestResponse::class.java.simpleName
    }
}
