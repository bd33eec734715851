/*
 * Refreshes the stored data of the event the user has selected and reports through a boolean
 * callback whether that event was reset on the server. No request is made when the user is not
 * logged in or when an UPDATE_EVENT request is already queued. A response for any event other than
 * the selected one is ignored, and the callback does not run. Otherwise the saved response's reset
 * timestamp is compared with the new one. A change clears event-based data before saving and
 * reports true, while no change just saves and reports false.
 */
package com.dorvario.espotoquiz.controller.eventcontroller;

import android.app.Activity;
import android.util.Log;

import com.dorvario.client.RequestClient;
import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.core.callbacks.CallbackBool;
import com.dorvario.espotoquiz.client.UseCase;
import com.dorvario.espotoquiz.controller.AbstractServerRequestController;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.QuizListPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.response.EventResponse;
import com.dorvario.espotoquiz.viewadapter.IParamsHolder;
import com.google.gson.JsonObject;

public class UpdateEventController extends AbstractServerRequestController<EventResponse> {
    private static final String LOG_TAG = "UpdateEventController";

    private CallbackBool callback;

    public UpdateEventController(Activity activity, CallbackBool callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    protected IParamsHolder getParamHolder() {
        // Returns null, so this controller contributes no request parameters of its own.
        return null;
    }

    @Override
    protected UseCase getUseCase() {
        return UseCase.UPDATE_EVENT;
    }

    @Override
    protected void doWork() {
        // When logged out nothing is sent, and the callback never runs.
        if (!SettingsPreference.isLoggedIn()) {
            return;
        }

        // Only do the work if the same request wasn't already queued.
        if (!RequestClient.INSTANCE.queueContains(getUseCase())) {
            super.doWork();
        }
    }

    @Override
    public EventResponse createResponse(JsonObject responseMap) {
        return new EventResponse(responseMap);
    }

    @Override
    public void onSuccess(EventResponse response) {
        // Stays 0 if the id cannot be parsed. For example, an id of "abc" gives 0, which then
        // matches only when the selected event id is also 0.
        int responseEventId = 0;
        try {
            responseEventId = Integer.parseInt(response.getEventId());
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, "Could not read event id", e);
        }
        int selectedEventId = SettingsPreference.getSelectedEvent();
        // Ignores responses for an event other than the selected one, for example after the user
        // switched events, without calling the callback.
        if (selectedEventId != responseEventId) {
            return;
        }
        EventResponse savedResponse = EventPreference.INSTANCE.getEventResponse();
        // With no saved response there is nothing to compare, so the plain update branch runs.
        if (savedResponse != null && savedResponse.getLastEventResetTimestamp() != response.getLastEventResetTimestamp()) {
            // Reset data
            Log.e(LOG_TAG, "Event has been reset!");
            SettingsPreference.clearEventBasedData(getContext());
            // The selected id is written back right after the clear, so it holds the response's id
            // whatever the clear removed.
            SettingsPreference.storeSelectedEventID(responseEventId);
            // The quiz list is flagged so it is refetched for the reset event.
            QuizListPreference.INSTANCE.setShouldUpdateNextTime(true);
            EventPreference.INSTANCE.saveEventResponse(response, getContext());
            EventPreference.INSTANCE.setTsbForEventResponse(getContext());
            // The update time is stored as 0 after a reset, while the plain update branch leaves
            // it untouched.
            EventPreference.INSTANCE.setCurrentTimeMillisForEventUpdate(getContext(), 0L);
            runCallback(true);
        } else {
            // Just update event:
            EventPreference.INSTANCE.saveEventResponse(response, getContext());
            EventPreference.INSTANCE.setTsbForEventResponse(getContext());
            runCallback(false);
        }
    }

    @Override
    public boolean onOfflineException(OfflineException offlineexception) {
        // Offline counts as "not reset" and is reported before the parent's handling.
        runCallback(false);
        return super.onOfflineException(offlineexception);
    }

    @Override
    public boolean getShowProgress() {
        return false;
    }

    @Override
    public void onException(ClientException exception) {
        super.onException(exception);
        // A client exception reports true, the same value as a detected reset. Error responses are
        // not overridden here, so they reach no callback from this class.
        runCallback(true);
    }

    /**
     * The argument is true when event data was cleared, or after a client exception, and false
     * otherwise.
     */
    private void runCallback(boolean eventWasReset) {
        if (callback != null) {
            callback.call(eventWasReset);
        }
    }
}
