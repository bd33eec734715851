package com.dorvario.espotoquiz.response

import android.util.Log
import com.google.gson.JsonObject

class CheckInResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {

    var checkedIn: Boolean = false
        private set
    var statusId: Int = 3
        private set

    init {
        try {
            // When checkedIn cannot be read, the player is treated as checked in rather than
            // failing the response.
            checkedIn = getBoolean(dataElement, "checkedIn")
        } catch (e: Exception) {
            // this exception is thrown when the server is not updated to the 2015-01 version of the core
            Log.w(LOG_TAG, "using server with old interface - before 2015_01")
            checkedIn = true
        }

        try {
            // Without status_id the value stays 3, which isInTestMode treats as a normal, non-test
            // event.
            statusId = getInt(dataElement, "status_id")
        } catch (e: Exception) {
            // this exception is thrown when the server is not updated to the 2015-01 version of the core
            Log.w(LOG_TAG, "using server with old interface - before 2015_01")
            statusId = 3
        }

    }

    /**
     * Status ids 1 and 2 mark test mode; any other id, including the default 3, does not.
     */
    val isInTestMode: Boolean
        get() = statusId == 1 || statusId == 2

    companion object {
        private val LOG_TAG = CheckInResponse::class.java.name
    }
}
