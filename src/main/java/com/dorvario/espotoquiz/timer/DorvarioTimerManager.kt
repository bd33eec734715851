/*
 * Keeps one process-wide countdown timer whose clock is the server time stored in EventPreference,
 * not the device clock. Registered listeners are called on every tick, and countdowns are held by
 * string tag against absolute server timestamps. Adding a countdown always calls start first. Two
 * fixed tags stand for event start and end; checkEventTimer and stopEventTimer remove those two
 * when the user is logged out, no event is stored, or the event has ended.
 */
package com.dorvario.espotoquiz.timer

import android.content.Context
import android.util.Log

import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.timer.AbstractDorvarioTimer
import com.dorvario.espotoquiz.preferences.EventPreference
import com.dorvario.espotoquiz.preferences.SettingsPreference

object DorvarioTimerManager {

    private val LOG_TAG: String = DorvarioTimerManager::class.java.simpleName

    private const val EVENT_START_TAG = "EVENT_START_TAG"
    private const val EVENT_END_TAG = "EVENT_END_TAG"

    /**
     * A plain list with no duplicate check, so a listener added twice is called twice per tick;
     * removeListener drops only one entry.
     */
    val listenerList: MutableList<DorvarioTimerListener> = ArrayList()

    interface DorvarioTimerListener {
        fun onTimerTick()
    }

    fun addListener(listener: DorvarioTimerListener) {
        listenerList.add(listener)
    }

    fun removeListener(listener: DorvarioTimerListener) {
        listenerList.remove(listener)
    }

    private val dorvarioTimer: AbstractDorvarioTimer =
        object : AbstractDorvarioTimer() {

            // Countdown targets are compared with this server time, so timestamps passed to
            // addCountDownTimer must be in server time too.
            override fun getTimeStampReference(): Long {
                return getCurrentServerTimeStamp()
            }

            override fun onTick() {
                // Iterates over a copy, so a listener may remove itself from inside onTimerTick.
                for (listener in ArrayList(listenerList)) {
                    listener.onTimerTick()
                }
            }

            override fun onFinish(finishedTags: ArrayList<String>) {
                Log.d(LOG_TAG, "--finishedTags: $finishedTags")
                for (tag in finishedTags) {
                    if (tag == EVENT_START_TAG) {
                        for (listener in listenerList) {
                        }
                    } else if (tag == EVENT_END_TAG) {
                        for (listener in listenerList) {
                        }
                    }
                }
            }
        }


    fun addCountDownTimerWithMillisInFuture(tag: String, millisInFuture: Long, force: Boolean = true) {
        // Turns a relative delay into a server-time target: with server time T and millisInFuture
        // 5000, the countdown ends at T + 5000.
        addCountDownTimer(tag, getCurrentServerTimeStamp() + millisInFuture, force)
    }


    fun addCountDownTimer(tag: String, timeStamp: Long, force: Boolean = true) {

        // The timer is started before the tag is registered, on every call.
        dorvarioTimer.start()

        dorvarioTimer.addCountDownToTimeStamp(tag, timeStamp, force)
    }

    fun stopTimer() {
        dorvarioTimer.cancel()
    }

    fun setFixedIntervalForTimer(fixedInterval: Long) {
        dorvarioTimer.fixedCountdownInterval = fixedInterval
    }

    fun checkEventTimer() {
        val eventResponse = EventPreference.getEventResponse()
        // A missing login or a null stored event response both clear the event countdowns and stop
        // here.
        if (!SettingsPreference.isLoggedIn() || eventResponse == null) {
            stopEventTimer()
            return
        }

        // if event ended, stop timer
        if (EventPreference.eventEnded(context, eventResponse)) {
            stopEventTimer()
            return
        }

        val eventStartTimeMillis = eventResponse.eventStartTime?.time
        val eventEndTimeMillis = eventResponse.eventEndTime?.time
        val timeTillStart = EventPreference.getTimeTillEventStart(context)
        val timeTillEnd = EventPreference.getTimeTillEventEnd(context)
    }

    fun stopEventTimer() {
        // Only the two event tags are removed; other tagged countdowns keep running, while
        // stopTimer cancels the whole timer.
        dorvarioTimer.removeCountDown(EVENT_START_TAG)
        dorvarioTimer.removeCountDown(EVENT_END_TAG)
    }

    fun printTimeTags() {
        Log.d(LOG_TAG, "--dorvarioTimer: " + dorvarioTimer.timeStampMapper)
    }

    /**
     * Read from the application on each access rather than cached.
     */
    private val context: Context
        get() = DorvarioCoreApplication.getAppContext()

    private fun getCurrentServerTimeStamp(): Long {
        return EventPreference.getCurrentServerTimeStamp(DorvarioCoreApplication.getAppContext())
    }
}
