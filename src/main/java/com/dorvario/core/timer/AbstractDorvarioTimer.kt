package com.dorvario.core.timer

import android.os.Handler
import android.os.HandlerThread
import java.util.Collections

abstract class AbstractDorvarioTimer : Runnable  {

    companion object {
        private val LOG_TAG = AbstractDorvarioTimer::class.java.simpleName
    }

    private val handlerThread = HandlerThread("TimerThread")

    /**
     * Contains TAG <-> time mapping. Can be used in subclasses.
     */
    val timeStampMapper = HashMap<String, Long>()

    private var backgroundHandler : Handler? = null
    /**
     * Indicates interval between two executions of ticker. Only temporary stores value.
     * Is always lower than next timestamp.
     * Measured in milliseconds.
     */
    private var countdownInterval = 0L
    /**
     * When true, timer waits until timer is not cancelled.
     * Warning: if there are countdowns in timeStampMapper when you set this to false,
     * thread is running right away even when you're not explicitly calling start().
     */
    private var cancelled = false
    private var isRunning = false

    /**
     * Set to non-zero value to disable auto-calculation of countdownInterval. Everyway.
     * Measured in milliseconds.
     */
    var fixedCountdownInterval : Long = 0
            set(interval) {
                field = interval
                // Only a shorter fixed interval restarts the cycle; a longer one takes effect
                // after the current pending run.
                if (interval != 0L && interval < countdownInterval) {
                    backgroundHandler?.removeCallbacks(this)
                    isRunning = false
                    startOrResumeTimer()
                }
            }

    /**
     * Reference time in ms against which the timestamps in timeStampMapper are compared.
     *
     * @return Time in ms.
     */
    protected abstract fun getTimeStampReference(): Long

    /**
     * Called on each tick while no timestamp has reached the reference value.
     */
    protected abstract fun onTick()

    /**
     * Called when some time stamp has been lower than timestamp reference.
     * @param finishedTags An array of keys that have finished. These are already removed from timeStampMapper.
     */
    protected abstract fun onFinish(finishedTags: ArrayList<String>)

    @Synchronized
    private fun getSmallestTimeStamp(): Long {
        val values = ArrayList(timeStampMapper.values)
        if (values.isEmpty()) {
            // With no countdowns this returns 60 s, which evaluateInterval maps to a 20 s step
            // unless the reference is past it.
            return 60000
        }
        return Collections.min(values)
    }

    fun isTimerRunning(): Boolean {
        return isRunning
    }

    /**
     * Adds countdown to the timestamp mapping. You can add more of them; if the new values
     * need a shorter interval, the current countdown cycle is killed and a new one is started.
     */
    @Synchronized
    fun addCountDownToTimeStamp(tag: String, timeStamp: Long, force: Boolean) {
        // Timestamps not later than the reference are ignored; an existing tag is only overwritten
        // when force is true.
        if (timeStamp > getTimeStampReference()) {
            if (force || timeStampMapper[tag] == null) {
                timeStampMapper[tag] = timeStamp
            }
        }

        if (! timeStampMapper.isEmpty()) {
            cancelled = false
        }

        // A new countdown needing a shorter step than the pending one drops the queued run, so the
        // following start posts with the shorter delay.
        if (evaluateInterval(getSmallestTimeStamp()) < countdownInterval) {
            backgroundHandler?.removeCallbacks(this)
            isRunning = false
        }
        startOrResumeTimer()
    }

    /**
     * Removes timer specified with this TAG.
     */
    @Synchronized
    fun removeCountDown(tag: String) {
        timeStampMapper.remove(tag)

        // Removing the last countdown cancels the timer and stops any pending run.
        if (timeStampMapper.isEmpty()) {
            this.cancel()
        }
    }

    fun hasCountDown(tag: String): Boolean {
        return timeStampMapper.containsKey(tag)
    }

    @Synchronized
    fun start() {
        if (cancelled) {
            cancelled = false
            startOrResumeTimer()
        }
    }

    /**
     * Clears all countdowns as well, so start() afterwards does nothing until a new countdown is
     * added.
     */
    @Synchronized
    fun cancel() {
        this.backgroundHandler?.removeCallbacks(this)
        this.timeStampMapper.clear()
        cancelled = true
        isRunning = false
    }

    /**
     * Does nothing while cancelled or empty, and posts at most once since isRunning guards against
     * double scheduling.
     */
    private fun startOrResumeTimer() {
        synchronized(this) {
            if (cancelled || timeStampMapper.isEmpty()) {
                return
            }

            if (! isRunning) {
                if (backgroundHandler == null) {
                    // The HandlerThread is started lazily on first use and reused afterwards; its
                    // looper backs a single handler.
                    if (!handlerThread.isAlive) {
                        handlerThread.priority = Thread.MAX_PRIORITY
                        handlerThread.start()
                    }
                    backgroundHandler = Handler(handlerThread.looper)
                }
                countdownInterval = evaluateInterval(getSmallestTimeStamp())
                backgroundHandler?.postDelayed(this, countdownInterval)
                isRunning = true
            }
        }
    }

    /**
     * Picks a coarser polling step the farther away the nearest timestamp is, e.g. 10 s left gives
     * 1 s, 20 min left gives 20 min; a non-zero fixedCountdownInterval always wins.
     */
    private fun evaluateInterval(smallestTimeStamp: Long): Long {
        if (fixedCountdownInterval != 0L) {
            return fixedCountdownInterval
        }
        val smallestDiff = smallestTimeStamp - getTimeStampReference()
        return when {
            smallestDiff <= 3_000 -> 100L // 1/10 of a second
            smallestDiff < 30_000 -> 1_000L // 1 second
            smallestDiff < 15 * 60 * 1000 -> 20 * 1_000L // 20 seconds
            smallestDiff < 60 * 60 * 1000 -> 5 * 60 * 1_000L // 5 minutes
            smallestDiff < 5 * 60 * 60 * 1000 -> 20 * 60 * 1_000L // 20 minutes
            smallestDiff < 48 * 60 * 60 * 1000 -> 60 * 60 * 1_000L // 1 hour
            else -> 24 * 60 * 60 * 1_000L // 1 day
        }
    }

    /**
     * Runs on the handler thread; each run reschedules itself only while not cancelled and the
     * mapper still holds countdowns, otherwise it marks the timer stopped.
     */
    override fun run() {
        synchronized(this) {
            if (! cancelled) {
                val timeStampReference = getTimeStampReference()

                // Expired keys are collected first and removed afterwards, so the map is not
                // changed while being iterated.
                if (getSmallestTimeStamp() <= timeStampReference) {
                    val expiredList = ArrayList<String>()
                    for ((key, value) in timeStampMapper) {
                        if (value <= timeStampReference) {
                            expiredList.add(key)
                        }
                    }
                    for (t in expiredList) {
                        timeStampMapper.remove(t)
                    }

                    onFinish(expiredList)
                } else {
                    onTick()
                }

                // purposely extra check as onFinish can call cancel();
                if (! cancelled && ! timeStampMapper.isEmpty()) {
                    countdownInterval = evaluateInterval(getSmallestTimeStamp())
                    backgroundHandler?.postDelayed(this, countdownInterval)
                } else {
                    isRunning = false
                }
            }
        }
    }
}
