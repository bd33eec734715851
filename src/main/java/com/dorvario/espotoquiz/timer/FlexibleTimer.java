package com.dorvario.espotoquiz.timer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with regular notifications on intervals along the way.<br>
 * An example of this might be a countdown until a provided time is reached.
 * <p/>
 * Example of showing a 30 second countdown in a text field:
 * <p/>
 * <pre class="prettyprint">
 * new FlexibleTimer(30000, 1000) {
 * <p/>
 * public void onTick(long millisUntilFinished) {
 * mTextField.setText(&quot;seconds remaining: &quot; + millisUntilFinished / 1000);
 * }
 * <p/>
 * public void onFinish() {
 * mTextField.setText(&quot;Time up!&quot;);
 * }
 * }.start();
 * </pre>
 * <p/>
 * The calls to {@link #onTick(long)} are synchronized to this object so that one call to {@link #onTick(long)} won't
 * ever occur before the previous callback is complete. This is only relevant when the implementation of
 * {@link #onTick(long)} takes an amount of time to execute that is significant compared to the countdown interval.
 */
public abstract class FlexibleTimer
{
    /**
     * Duration of the countdown in millis.
     */
    private final long mMillisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long mCountdownInterval;

    /**
     * Elapsed realtime in millis when countdown should stop
     */
    private long mStopTimeInFuture;

    /**
     * Boolean representing if the timer was cancelled
     */
    private boolean mCancelled = false;

    /**
     * The only message code used; cancel() removes every pending message with it.
     */
    private static final int MSG = 1;

    /**
     * @param millisInFuture    The number of millis in the future from the call to {@link #start()} until the
     *                          countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
     */
    public FlexibleTimer(long millisInFuture, long countDownInterval)
    {
        this.mMillisInFuture = millisInFuture;
        this.mCountdownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public final synchronized void cancel()
    {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    /**
     * Start the countdown.
     */
    public final synchronized FlexibleTimer start()
    {
        // Reset first so a timer that was cancelled can be started again.
        mCancelled = false;
        // A zero or negative duration finishes at once, inside start() on the calling thread,
        // without posting a message.
        if (mMillisInFuture <= 0)
        {
            onFinish();
            return this;
        }
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, so the stop
        // time stays fixed.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    /**
     * Starts the countdown with passed time in the constructor given time span.
     * @param passedTime the time (in millis) which has already passed:
     * example: time end is 30 minutes (1800000) and time (in millis) passed is 5 minutes(300000)
     * than you can get the time, when the constructor given time span would have elapsed
     * In this case 30-5 = 25 minutes
     * @return this timer.
     */
    public final synchronized FlexibleTimer startWithPassedTime(long passedTime)
    {
        mCancelled = false;
        // The check uses the full duration, not the remainder; if passedTime is at least the
        // duration, one message is still posted and the handler finishes on it.
        if (mMillisInFuture <= 0)
        {
            onFinish();
            return this;
        }
        // Example: duration 1800000 and passedTime 300000 put the stop time 1500000 ms from now.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture - passedTime;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    /**
     * A Handler built without a Looper binds to the constructing thread, so the timer must be
     * created on a thread with a Looper, and all callbacks run there.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            synchronized (FlexibleTimer.this)
            {
                // A message already dequeued when cancel() ran is dropped here.
                if (mCancelled)
                {
                    return;
                }

                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0)
                {
                    onFinish();
                } else if (millisLeft < mCountdownInterval)
                {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else
                {
                    // Example: interval 1000 and an onTick taking 2500 gives delay -1500, raised
                    // to -500 and then 500.
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0)
                    {
                        delay += mCountdownInterval;
                    }

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }

    };
}
