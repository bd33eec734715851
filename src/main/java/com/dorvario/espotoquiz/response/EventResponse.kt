/*
 * Builds a view of one event from the response's data object: the init block reads identifiers,
 * texts, feature flags and date strings. Start, end and server times are then parsed from those
 * strings, and each falls back to the device's current time when parsing fails. The four
 * permission properties with setters write changes back into dataElement, so the JSON held by the
 * base response stays consistent with them. A companion helper converts coordinate strings made of
 * a hemisphere letter, degrees and minutes into signed decimal degrees.
 */
package com.dorvario.espotoquiz.response

import android.util.Log
import com.dorvario.core.models.DorvarioDate
import com.dorvario.espotoquiz.model.Sound
import com.google.gson.JsonObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.TimeZone

class EventResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {

    val eventId: String?
    val name: String?
    val evcommentdt: String?
    val finishText: String?
    var timezone: String
    val evdatum: String?
    val evstart: String?
    val evenddatum: String?
    val evende: String?
    private val timeStringOfResponse: String?
    var eventStartTime: Date?
        private set
    var timeOfResponse: Date?
        private set
    var eventEndTime: Date?
        private set

    private var has_sound: Boolean = false

    private var sound: List<Sound>

    val checkInTime: DorvarioDate

    val finishedEditing: Boolean
    val isShowPlayers: Boolean
    val maxPlayers: Int
    val showPoints: Boolean
    val baseUrl: String?
    private val brandingId: Int
    val isBranded: Boolean
    val opCallsAllowed: Boolean
    val isGalleryAllowed: Boolean
    val autoCheckin: Boolean
    val chatsAllowed: Boolean
    val chatsCanBeEdited: Boolean
    var statusId: Int
    val isMainEvent: Boolean

    /**
     * Property initializers run before the init block, so these flags are read first. Each setter
     * also writes the new value back into dataElement under the same key, which keeps the stored
     * JSON in step with the property.
     */
    var mayChangeName: Boolean = getBoolean(dataElement, "may_change_name")
        set(value) {
            field = value
            dataElement?.addProperty("may_change_name", value)
        }
    var mayAddParticipants: Boolean = getBoolean(dataElement, "may_add_participants")
        set(value) {
            field = value
            dataElement?.addProperty("may_add_participants", value)
        }
    /**
     * Backed by the request_email key rather than a may_change_* key.
     */
    var mayChangeEmail: Boolean = getBoolean(dataElement, "request_email")
        set(value) {
            field = value
            dataElement?.addProperty("request_email", value)
        }
    val useTeamPhotos: Boolean
    var mayChangeTeamPhoto: Boolean = getBoolean(dataElement, "may_change_foto")
        set(value) {
            field = value
            dataElement?.addProperty("may_change_foto", value)
        }
    val isOfflineModeAvailable: Boolean
    val isDownloadingOfflineDataAutomatically: Boolean
    val forceToSyncWithServer: Boolean
    val lastEventResetTimestamp: Long
    var isActive: Boolean
    val isPaused: Boolean

    /**
     * Status 1 and 2 count as test mode. A missing status_id becomes 3 through the default passed
     * in init, which is not test mode.
     */
    val isInTestMode: Boolean
        get() = statusId == 1 || statusId == 2

    init {
        eventId = getString(dataElement, "id_event")
        name = getString(dataElement, "evnamedt")
        evcommentdt = getString(dataElement, "evcommentdt")
        finishText = getString(dataElement, "finish_text")
        // The default passed here is "UTC". This zone is used only in the fallback below, when
        // current_time cannot be parsed.
        timezone = getString(dataElement, "timezone", "UTC")!!
        evdatum = getString(dataElement, "evdatum")
        evstart = getString(dataElement, "evstart")
        evenddatum = getString(dataElement, "evenddatum")
        evende = getString(dataElement, "evende")
        timeStringOfResponse = getString(dataElement, "current_time")
        checkInTime = DorvarioDate()

        finishedEditing = getBoolean(dataElement, "finished_editing")
        isShowPlayers = getBoolean(dataElement, "showPlayers")
        maxPlayers = getInt(dataElement, "max_players")
        showPoints = getBoolean(dataElement, "show_points")
        baseUrl = getString(dataElement, "baseUrl")
        brandingId = getInt(dataElement, "branding_id")
        isBranded = getBoolean(dataElement, "is_branded")
        opCallsAllowed = getBoolean(dataElement, "opcalls_allowed")
        isGalleryAllowed = getBoolean(dataElement, "gallery_allowed")
        autoCheckin = getBoolean(dataElement, "auto_checkin")
        chatsAllowed = getBoolean(dataElement, "chats_allowed")
        chatsCanBeEdited = getBoolean(dataElement, "chat_team_creation_allowed")
        statusId = getInt(dataElement, "status_id", 3)!!
        isMainEvent = getBoolean(dataElement, "is_main_event")
        useTeamPhotos = getBoolean(dataElement, "use_team_fotos")
        isOfflineModeAvailable = getBoolean(dataElement, "use_offline")
        isDownloadingOfflineDataAutomatically = getBoolean(dataElement, "use_offline_auto")
        forceToSyncWithServer = getBoolean(dataElement, "force_server_sync")
        isActive = getBoolean(dataElement, "active")
        isPaused = getBoolean(dataElement, "is_paused")
        lastEventResetTimestamp = getLong(dataElement, "last_event_reset_timestamp")

        this.sound = LinkedList()
        try {
            // No zone is set on the pattern, so dates are read in the device's default zone. For
            // example, evdatum "2015-03-01" and evstart "18:30:00" combine to "2015-03-01
            // 18:30:00". A null part yields text such as "null 18:30:00", which fails to parse.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            eventStartTime = sdf.parse("$evdatum $evstart")
            eventEndTime = sdf.parse("$evenddatum $evende")
        } catch (e: Exception) {
            eventStartTime = Date()
            eventEndTime = Date()
            Log.e(LOG_TAG, "", e)
        }

        try {
            // current_time is the server's clock at response time. If it is missing or
            // unparseable, the nested fallback ends with the device's current Date.
            timeOfResponse = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStringOfResponse)
        } catch (e: Exception) {
            val buggySdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            buggySdf.timeZone = TimeZone.getTimeZone(timezone)
            val date = Date()
            try {
                timeOfResponse = buggySdf.parse(date.toString())
            } catch (e1: ParseException) {
                timeOfResponse = Date()
            }

        }

        // checkin_time is applied after all other fields; checkInTime starts as an empty
        // DorvarioDate.
        checkInTime.setDate(getString(dataElement, "checkin_time"))
    }

    companion object {
        private val LAST_RESET_TIMESTAMP_DEFAULT: Long = 0

        private val LOG_TAG = EventResponse::class.java.name

        /**
         * Converts a coordinate made of a hemisphere letter directly followed by the degrees,
         * a space and the minutes into decimal degrees (negative for S and W).
         * Returns -1.0 for a missing value or one with fewer than two parts.
         */
        fun convertGpsStringToDouble(gpsValue: String?): Double {
            var result = -1.0
            if (gpsValue != null && gpsValue != "" && gpsValue != "null") {
                // Parts are separated by single spaces, and trailing empty parts are dropped. Any
                // parts after the second are ignored.
                val coordinateArray = gpsValue.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                if (coordinateArray.size >= 2) {
                    var vorzeichen = 1.0
                    // A leading space makes the first part empty, and reading its first character
                    // then throws.
                    if (coordinateArray[0][0] == 'S') {
                        vorzeichen = -1.0
                    }

                    if (coordinateArray[0][0] == 'W') {
                        vorzeichen = -1.0
                    }

                    val gradAndPunkt = coordinateArray[0].substring(1).toDouble()
                    val minutesAsDegrees = coordinateArray[1].toDouble() / 60.0
                    // For example, "S33 52.5" gives -1.0 * (33.0 + 0.875) = -33.875, and "N48 30"
                    // gives 48.5.
                    result = vorzeichen * (gradAndPunkt + minutesAsDegrees)
                }

            }
            return result
        }
    }
}
