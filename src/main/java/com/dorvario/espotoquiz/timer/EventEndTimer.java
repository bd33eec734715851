package com.dorvario.espotoquiz.timer;

import android.content.Context;

import com.dorvario.espotoquiz.preferences.EventPreference;

/**
 * Abstract Timer Class to count the time until the event ends.
 */
public abstract class EventEndTimer extends AbstractEventTimer
{
    private static final String LOG_TAG = "EventEndTimer";

    /**
     * The remaining time comes from the stored event settings each time the base timer asks for
     * it.
     */
    public EventEndTimer(Context context)
    {
        super(context);
    }

    /**
     * Returns the millis left until the stored event end, read fresh on every call.
     */
    @Override
    protected long getMillisLeft(final Context context)
    {
        return EventPreference.INSTANCE.getTimeTillEventEnd(context);
    }

}
