package com.dorvario.espotoquiz.preferences

import android.content.Context
import android.os.SystemClock

import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.models.DorvarioDate
import com.dorvario.espotoquiz.response.EventResponse
import com.google.gson.JsonParser

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Preferences for the event states. Always access this preference for the event status
 * and all related data.<br></br>
 * The response data is stored locally as json.
 */
object EventPreference : AbstractPreferences() {

    private val LOG_TAG = EventPreference::class.java.simpleName


    private const val TIMESTAMP_LAST_EVENT_UPDATE = "timestamp_last_event_update"
    private const val PREFS_NAME = "event"
    private const val CHANGED_EVENT = "changed_event"
    private const val RECENT_EVENT_IS_BRANDED = "recent_event_is_branded"
    private const val ACTIVE_PREFS_NAME = "activeEvent"
    private const val FINISH_TEXT_DISPLAYED = "FINISH_TEXT_DISPLAYED"
    private const val TIMESTAMP_TSB_OF_RESPONSE = "timestamp_tsb_response"


    private var activeResponse: EventResponse? = null

    override fun getPrefsName(): String {
        return PREFS_NAME
    }

    override fun getPrefsActiveName(): String {
        return ACTIVE_PREFS_NAME
    }

    /**
     * Initializes the event response if [.activeResponse] is invalid.
     */
    @Synchronized
    private fun initEventResponse(context: Context): EventResponse? {
        // The JSON is only read from storage when the cache is empty; if nothing is stored, null
        // is returned and the cache stays empty, so every call reads storage again.
        val responseJson = getPref(context).readValue(prefsActiveName, null)
        if (responseJson != null) {
            val rootElem = JsonParser().parse(responseJson)
            val root = rootElem.asJsonObject
            activeResponse = EventResponse(root)
            return activeResponse
        }
        return null
    }

    /**
     * Returns the globale event response data.<br></br>
     * Loads it from the preferences when [.activeResponse] is null.
     */
    @Synchronized
    @JvmOverloads
    fun getEventResponse(context: Context = DorvarioCoreApplication.getAppContext()): EventResponse? {
        return if (activeResponse == null) {
            initEventResponse(context)
        } else activeResponse
    }


    /**
     * Stores the event response.
     */
    @Synchronized
    fun saveEventResponse(response: EventResponse?, context: Context?) {
        if (response != null) {
            getPref(context).write(prefsActiveName, response.json.toString())
            // The cache is cleared, not replaced with the response, so the next read parses the
            // JSON that was just written and every caller sees the stored copy.
            activeResponse = null
            // Writing a response also resets the refresh timer used by isEventToRefresh.
            setCurrentTimeMillisForEventUpdate(
                context,
                System.currentTimeMillis()
            )
        }
    }

    /**
     * Deletes the stored event response and its related values.
     */
    @Synchronized
    fun clear(context: Context?) {
        getPref(context).remove(prefsActiveName)
        activeResponse = null
        getPref(context).remove(FINISH_TEXT_DISPLAYED)
        // A timestamp of 0 makes the event count as out of date, so the next isEventToRefresh
        // check can ask for a reload.
        setCurrentTimeMillisForEventUpdate(context, 0)
    }

    /**
     * Checks if the locally stored event response should be refreshed.
     */
    fun isEventToRefresh(context: Context?): Boolean {
        return isToRefresh(context, TIMESTAMP_LAST_EVENT_UPDATE)
    }

    fun setCurrentTimeMillisForEventUpdate(
        context: Context?,
        currentTimeMillis: Long
    ) {
        getPref(context).write(TIMESTAMP_LAST_EVENT_UPDATE, currentTimeMillis)
    }


    fun isNewSelectedEvent(context: Context?): Boolean {
        return getPref(context).readValue(CHANGED_EVENT, false)
    }

    fun setNewSelectedEvent(context: Context?, isNewEvent: Boolean) {
        getPref(context).write(CHANGED_EVENT, isNewEvent)
    }


    fun isEventBranded(context: Context?): Boolean {
        return getPref(context).readValue(
            RECENT_EVENT_IS_BRANDED,
            false
        )
    }

    fun setEventBranded(
        is_branded: Boolean,
        context: Context?
    ) {
        getPref(context).write(RECENT_EVENT_IS_BRANDED, is_branded)
    }


    /***
     * Is called once the event response related curren sbt of the last response from the server is set.
     * (Time since start in milli seconds).
     */

    fun setTsbForEventResponse(context: Context?) {
        // This stores device uptime, not wall-clock time, so it has to be called together with
        // saving the response to which timeOfResponse belongs.
        getPref(context).write(
            TIMESTAMP_TSB_OF_RESPONSE,
            SystemClock.elapsedRealtime()
        )
    }


    private fun getTsbOfEventResponse(context: Context?): Long {
        return getPref(context).readValue(TIMESTAMP_TSB_OF_RESPONSE, 0L)
    }

    fun isDownloadingOfflineDataAutomatically(context: Context): Boolean {
        val response = getEventResponse(context)
        return response?.isDownloadingOfflineDataAutomatically ?: false
    }

    fun isOfflineModeAvailable(context: Context?): Boolean {
        // The context is forced to non-null here, so a null context throws instead of returning
        // false.
        val response = getEventResponse(context!!)
        return response != null && response.isOfflineModeAvailable
    }

    fun isFinishedEditing(): Boolean {
        val response = getEventResponse()
        return response?.finishedEditing ?: false
    }

    fun setFinishTextDisplayed(context: Context?, isShown: Boolean) {
        getPref(context).write(FINISH_TEXT_DISPLAYED, isShown)
    }

    fun hasFinishTextDisplayed(context: Context?): Boolean {
        return getPref(context).readValue(FINISH_TEXT_DISPLAYED, false)

    }

    /**
     * Respects the time the response was ceated as well es the tsb since then.
     * @param context
     * @return the server time as em timestamp in milliseconds.
     */
    fun getCurrentServerTimeStamp(context: Context): Long {
        var timeStamp: Long = 0
        val event = getEventResponse(context)
        if (event != null) {
            val tsbOfResponse = getTsbOfEventResponse(context)

            // A stored uptime of 0 means setTsbForEventResponse has not been called; the method
            // then returns 0, which getCurrentServerTime turns into the device's own time.
            if (tsbOfResponse > 0) {
                val currentTsb = SystemClock.elapsedRealtime()
                // Uptime comes from elapsedRealtime, which restarts at boot, so after a reboot
                // this difference can be negative until a new reference is stored; then the
                // device's own time is used, as getCurrentServerTime does without a reference.
                val diffCurrentTsb = currentTsb - tsbOfResponse

                // Server time is the response's own timestamp plus the device uptime that has
                // passed since the response was stored, so it ignores changes to the wall clock.
                // Example: response time 1,000,000 ms, stored uptime 50,000, current uptime 80,000
                // gives 1,030,000.
                timeStamp = if (diffCurrentTsb < 0) Date().time else event.timeOfResponse!!.time + diffCurrentTsb
            } else {
                // No reference time stored yet, hand back the stored value
                timeStamp = tsbOfResponse
            }
        }
        return timeStamp
    }


    /**
     * See also [getCurrentServerTimeStamp].
     * @param context
     * @return the server time.
     */
    fun getCurrentServerTime(context: Context): Date {
        val serverTimeStamp = getCurrentServerTimeStamp(context)
        // A non-positive value means no usable reference exists, so the device clock is used
        // instead.
        if (serverTimeStamp <= 0) {
            return Date()
        }
        return Date(serverTimeStamp)
    }


    /**
     * See alsp [.getCurrentServerTime].
     *
     * @param context
     * @return the current time as string.
     */
    fun getCurrentServerTimeAsString(context: Context): String {
        val dorvarioDate = DorvarioDate()
        val currentServerTime = getCurrentServerTime(context)
        dorvarioDate.date = currentServerTime
        return dorvarioDate.stringDate!!
    }

    /***
     * Calculates the status of the event depending on the current server time. Fails if the server time is not reliable.
     *
     * @return true if it sets event to active.
     */
    fun setEventActiveOrInactiveIfTimeHasCome(context: Context): Boolean {
        val event = getEventResponse(context)
        if (event != null) {
            val currentServerTime = getCurrentServerTime(context)
            // In test mode the event always counts as active, whatever the start and end times
            // are; otherwise both bounds are inclusive.
            event.isActive =
                event.isInTestMode || (currentServerTime.time >= event.eventStartTime!!.time && currentServerTime.time <= event.eventEndTime!!.time)
            // The result is set only on the cached response object; it is not saved, so the next
            // save or reload sets it again from storage.
            return event.isActive
        }
        return false
    }

    /***
     * Calculates the status of the event depending on the current server time. Fails if the server time is not reliable.
     *
     * @return true if it sets event to active.
     */
    fun getEventActivOrInactiveIfTimeHasCome(context: Context): Boolean {
        val event = getEventResponse(context)
        if (event != null) {
            val currentServerTime = getCurrentServerTime(context)
            // Unlike setEventActiveOrInactiveIfTimeHasCome, this ignores test mode and uses only
            // the time window.
            event.isActive =
                currentServerTime.time >= event.eventStartTime!!.time && currentServerTime.time <= event.eventEndTime!!.time
            return event.isActive
        }
        return false
    }

    fun isEventPaused(context: Context): Boolean {
        val event = getEventResponse(context)
        return event?.isPaused ?: false
    }


    private fun getDateForTimezone(timezone: String?): Date {
        if (timezone == null) return Date()
        // The pattern does not match the format of Date.toString(), so parsing fails and the catch
        // block returns the current time.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        format.timeZone = TimeZone.getTimeZone(timezone)
        val date = Date()
        try {
            return format.parse(date.toString())
        } catch (e: ParseException) {
            return Date()
        }

    }

    fun shouldShowDemoDialog(context: Context): Boolean {
        val response = getEventResponse(context) ?: return false
        // A forced sync always shows the dialog; otherwise it is shown only in test mode, outside
        // the event's time window.
        return if (response.forceToSyncWithServer) true else response.isInTestMode && (!eventStarted(
            context
        ) || eventEnded(context))

    }

    fun isInTestMode(context: Context): Boolean {
        val event = getEventResponse(context)
        return event?.isInTestMode ?: false
    }

    fun eventStarted(context: Context): Boolean {
        val response = getEventResponse(context)
        // The start time is inclusive: at exactly the start the event counts as started.
        return response != null && getCurrentServerTime(context).time >= response.eventStartTime!!.time
    }

    fun getTimeTillEventStart(context: Context): Long {
        val response = getEventResponse(context)
        return if (response != null) {
            // Returns 0 once the event has started, so the result is never negative.
            if (eventStarted(context)) {
                0
            } else response.eventStartTime!!.time - getCurrentServerTime(context).time
        } else 0
    }

    fun getTimeTillEventEnd(context: Context): Long {
        val response = getEventResponse(context)
        return if (response != null) {
            // Returns 0 after the end; at exactly the end time the remaining time is 0 but
            // eventEnded is still false.
            if (eventEnded(context)) {
                0
            } else response.eventEndTime!!.time - getCurrentServerTime(context).time
        } else 0
    }


    fun eventEnded(context: Context): Boolean {
        val response = getEventResponse(context)
        return eventEnded(context, response)
    }


    fun eventEnded(context: Context, response: EventResponse?): Boolean {
        if (response == null) return false
        // The end time is inclusive: the event ends only once server time is strictly after it.
        return if (getCurrentServerTime(context).time > response.eventEndTime!!.time) true else false
    }


    fun teamPhotosAllowed(): Boolean {
        return getEventResponse()?.useTeamPhotos ?: false
    }

    fun setMayChangeName(context: Context?, mayChange: Boolean) {
        val event = getEventResponse()
        if (event != null) {
            event.mayChangeName = mayChange
            // The change is kept by writing the whole response back, which also resets the refresh
            // timestamp.
            saveEventResponse(event, context)
        }
    }

    fun mayChangeName(): Boolean {
        val response = getEventResponse()
        return response?.mayChangeName ?: false
    }


    fun setMayChangeTeamPhoto(context: Context?, mayChange: Boolean) {
        val event = getEventResponse()
        if (event != null) {
            event.mayChangeTeamPhoto = mayChange
            saveEventResponse(event, context)
        }
    }

    fun mayChangeTeamPhoto(): Boolean {
        val response = getEventResponse()
        return response?.mayChangeTeamPhoto ?: false
    }


    fun isHighscoreEnabled(): Boolean {
        val response = getEventResponse()
        return response?.showPoints ?: false
    }


}
