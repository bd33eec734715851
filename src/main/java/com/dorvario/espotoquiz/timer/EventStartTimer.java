package com.dorvario.espotoquiz.timer;

import android.content.Context;

import com.dorvario.espotoquiz.preferences.EventPreference;

/**
 * Abstract Timer Class to count the time until the event starts.
 */
public abstract class EventStartTimer extends AbstractEventTimer
{
    private static final String LOG_TAG = "EventStartTimer";

    /**
     * The remaining time comes from the stored event settings each time the base timer asks for
     * it.
     */
    public EventStartTimer(Context context)
    {
        super(context);
    }

    /**
     * Returns the millis left until the stored event start, read fresh on every call.
     */
    @Override
    protected long getMillisLeft(final Context context)
    {
        return EventPreference.INSTANCE.getTimeTillEventStart(context);
    }
}
