/*
 * Reads event and team details from the server's data object into read-only fields when
 * constructed, using the getters inherited through SuccessResponse. Rank and user name are set in
 * the init block, while points and playerRank are computed on every read, with fallbacks for
 * missing values. toString lists only the fields that are not null.
 */
package com.dorvario.espotoquiz.response

import com.google.gson.JsonObject

/**
 * Response that holds the event info and the player info
 */
class PlayerInfoResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {

    val eventName: String? = getString(dataElement, "event_name", "")

    val eventDescription: String? = getString(dataElement, "event_desc", "")

    val teamName: String? = getString(dataElement, "name")

    val checkinTime: String? = getString(dataElement, "checkin_time")

    val teamPoints: Int? = getInt(dataElement, "punkte_gesamt")

    /**
     * Falls back to 0 when punkte_gesamt was absent or null, so callers need no null check; for
     * example, a null teamPoints gives 0.
     */
    val points: Int?
        get() = this.teamPoints ?: 0

    /**
     * Yields the rank as text, or "~" when platz is missing; for example, rank 3 gives "3".
     */
    val playerRank: String
        get() = this.rank?.toString() ?: "~"

    val rank: Int?

    var userName: String?

    init {

        this.rank = getInt(dataElement, "platz")

        this.userName = getString(dataElement, "username", "")
    }

    override fun toString(): String {
        val result = StringBuilder()

        result.append("PlayerInfoResponse [")
        if (eventName != null) {
            result.append("eventName=")
            result.append(eventName).append(", ")
        }
        if (eventDescription != null) {
            result.append("eventDescription=")
            result.append(eventDescription).append(", ")
        }
        if (teamName != null) {
            result.append("teamName=")
            result.append(teamName)
            result.append(", ")
        }
        if (checkinTime != null) {
            result.append("checkin_time=")
            result.append(checkinTime)
            result.append(", ")
        }
        if (rank != null) {
            result.append(", rank = ")
            result.append(rank)
        }

        return result.append("]").toString()
    }

    companion object {

        private val LOG_TAG = PlayerInfoResponse::class.java.name
    }
}
