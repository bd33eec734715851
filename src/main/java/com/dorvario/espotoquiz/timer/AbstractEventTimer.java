package com.dorvario.espotoquiz.timer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateUtils;

/**
 * Basic countdown timer to count down specific events.
 */
public abstract class AbstractEventTimer
{
	private static final String LOG_TAG = "AbstractEventTimer";

    /**
     * Read only by start, where zero or less finishes at once; ticks read the time left anew.
     */
    private final long mMillisInFuture;

    /**
     * Not final, as evaluateInterval changes it after every tick.
     */
    private long mCountdownInterval;

    private boolean mCancelled = false;

    private static final int MSG = 1;

    private Context context;

    /**
     * Here context stays null, and getMillisLeft is called with null.
     */
    public AbstractEventTimer(long millisInFuture, long countDownInterval)
    {
        this.mMillisInFuture = millisInFuture;
        this.mCountdownInterval = countDownInterval;
    }

    public AbstractEventTimer(Context context)
    {
        this.context = context;
        // Runs inside the constructor, so a subclass's implementation sees none of its own fields
        // set yet.
        this.mMillisInFuture = getMillisLeft(this.context);

        evaluateInterval(mMillisInFuture);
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
    public final synchronized AbstractEventTimer start()
    {
        mCancelled = false;
        if (mMillisInFuture <= 0)
        {
            onFinish();
            return this;
        }

        // The first message is handled at once, with the time left read again.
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
     * Made without a Looper argument, so the timer must be created on a thread with a Looper; all
     * callbacks run on that thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            synchronized (AbstractEventTimer.this)
            {
                // cancel and this block share the lock, so no callback follows a cancel.
                if (mCancelled)
                {
                    return;
                }

                final long millisLeft = getMillisLeft(context);

                if (millisLeft <= 0)
                {
                    // No message follows, so onFinish is the last call.
                    onFinish();
                } else if (millisLeft < mCountdownInterval)
                {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else
                {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // refreshes the count down interval
                    evaluateInterval(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0)
                    {
                        // e.g. an interval of 1000 ms and an onTick of 2300 ms: -1300, then -300,
                        // then 700 ms to the next tick.
                        delay += mCountdownInterval;
                    }

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }

    };

    /**
     * Evaluate the new Interval of the countdown, depending on left time
     *
     * @param millisLeft left millis from the target time
     */
    private void evaluateInterval(long millisLeft)
    {
        // Shorter intervals near the end: 90 minutes left (5400000 ms) ticks every ten minutes, 9
        // seconds left every 100 ms.
        if (millisLeft <= 10000)
        {
            // left 10 seconds
            mCountdownInterval = 100;
        } else if (millisLeft < 300000) // 5 minutes
        {
            // left 5 minutes, tick tick every second
            mCountdownInterval = DateUtils.SECOND_IN_MILLIS;

        } else if (millisLeft < DateUtils.HOUR_IN_MILLIS)
        {
            // left 1h, tick tick every minute
            mCountdownInterval = DateUtils.MINUTE_IN_MILLIS;

        } else if (millisLeft < 18000000) // 5 hours
        {
            // left 5h, tick tick every ten minutes
            mCountdownInterval = DateUtils.MINUTE_IN_MILLIS * 10;

        } else if (millisLeft < 172800000) // 2 Days
        {
            // left more than 5h, but less than 2 days, tick tick every hour
            mCountdownInterval = DateUtils.HOUR_IN_MILLIS;
        } else
        {
            // left more than 2 days, tick tick every day
            mCountdownInterval = DateUtils.DAY_IN_MILLIS;
        }
    }

    /**
     * Return the millis until the countdown deadline
     *
     * @param context
     * @return the millis left
     */
    protected abstract long getMillisLeft(final Context context);
}
