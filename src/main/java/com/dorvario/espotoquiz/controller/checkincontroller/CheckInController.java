/*
 * Checks a user in at a quizzie's waypoint through the quizzie request base. It sends the waypoint
 * id and check-in time, and picks a forced use case when the event requires syncing with the
 * server. On success, or when offline outside forced mode with the event active, the check-in time
 * is stored locally if the quizzie had none. The success callback then runs. Server errors refresh
 * the quiz list before base handling, and certain error values trigger the error callback or mark
 * the event inactive.
 */
package com.dorvario.espotoquiz.controller.checkincontroller;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.client.UseCase;
import com.dorvario.espotoquiz.controller.AbstractQuizzieController;
import com.dorvario.espotoquiz.model.DorvarioQuizzie;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.QuizListPreference;
import com.dorvario.espotoquiz.response.CheckInResponse;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.viewadapter.IParamsHolder;
import com.dorvario.espotoquiz.viewadapter.ParamsHolder;
import com.google.gson.JsonObject;

public class CheckInController extends AbstractQuizzieController<CheckInResponse> {
    private static final String LOG_TAG = CheckInController.class.getSimpleName();

    @Nullable
    private final Callback errorCallback;
    @Nullable
    private final Callback successCallback;

    public CheckInController(Activity activity, int quizzieId, @Nullable Callback success, @Nullable Callback error) {
        super(activity, quizzieId);
        this.successCallback = success;
        this.errorCallback = error;
    }

    @Override
    protected UseCase getUseCase() {
        if (EventPreference.INSTANCE.getEventResponse().getForceToSyncWithServer()) {
            return UseCase.CHECKIN_WP_FORCE;
        }
        return UseCase.CHECKIN_WP;
    }

    @Override
    protected IParamsHolder getParamHolder() {
        IParamsHolder paramsHolder = new ParamsHolder<>(getContext());

        paramsHolder.setParameter("waypointID", String.valueOf(getQuizzieId()));
        paramsHolder.setParameter("date", getCheckTime());

        return paramsHolder;
    }


    @Override
    public CheckInResponse createResponse(JsonObject jsonObject) {
        return new CheckInResponse(jsonObject);
    }

    @Override
    public void onErrorResponse(ErrorResponse errorResponse) {
        refreshQuizList();
        super.onErrorResponse(errorResponse);
    }

    @Override
    public boolean onOfflineException(OfflineException offlineException) {
        boolean forceMode = EventPreference.INSTANCE.getEventResponse().getForceToSyncWithServer();
        // In force mode the check-in needs the server, so going offline just falls through to the
        // base handling.
        if (forceMode) {
            return super.onOfflineException(offlineException);
        } else {
            // The check-in is recorded locally only when this event check returns true; otherwise
            // an event-inactive alert is shown.
            if (EventPreference.INSTANCE.setEventActiveOrInactiveIfTimeHasCome(getContext())) {
                checkInOffline();
            } else {
                DorvarioDialog.showAlertOkayWithoutTitle(getContext(), getContext().getString(R.string.error_code_event_is_inactive));
            }
            // The success callback runs in both branches, including after the inactive alert.
            if (successCallback != null) {
                successCallback.call();
            }
        }
        // Both modes end with the base handler's result; the forced branch only skips the local
        // steps.
        return super.onOfflineException(offlineException);
    }

    private void checkInOffline() {
        DorvarioQuizzie dorvarioQuizzie = getDorvarioQuizzie();
        // If no quizzie matches the id, there is nothing to record.
        if (dorvarioQuizzie == null) {
            return;
        }

        Log.d(LOG_TAG, "--checkIn: " + dorvarioQuizzie.getCheckInTimeStamp());

        // The quizzie was not checked-in before.
        if (dorvarioQuizzie.getCheckInTimeStamp() <= 0) {
            dorvarioQuizzie.setQuestCheckinDate(getCheckTime());
            QuizListPreference.INSTANCE.updateQuizzie(dorvarioQuizzie);
        }
    }

    @Override
    protected void onAfterError(ErrorResponse errorResponse) {
        // Base handling runs first, then the error values are matched.
        super.onAfterError(errorResponse);
        // Only the first matching case applies: max points reached, then an inactive event, then
        // replay or already solved. An inactive event clears the cached active flag without
        // calling the error callback.
        if (errorResponse.getErrors().containsValue("max_points_reached")) {
            if (errorCallback != null) {
                errorCallback.call();
            }
        } else if (errorResponse.getErrors().containsValue("event_is_inactive")) {
            if(EventPreference.INSTANCE.getEventResponse() != null) {
                EventPreference.INSTANCE.getEventResponse().setActive(false);
            }
        } else if (errorResponse.getErrors().containsValue("cant_play_again") || errorResponse.getErrors().containsValue("combat_spot_already_solved")) {
            if (errorCallback != null) {
                errorCallback.call();
            }
        }
    }

    @Override
    public void onSuccess(CheckInResponse checkInResponse) {
        Log.e(LOG_TAG, "displayResponseContent: " + checkInResponse);
        checkInOffline();
        if (successCallback != null) {
            successCallback.call();
        }
    }

    @Override
    public boolean getShowProgress() {
        // Lazily sent use cases run without the progress display, and the use case itself depends
        // on force mode.
        return !getUseCase().getLazySending();
    }
}
