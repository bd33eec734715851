/*
 * Fetches the team photo from the server without adding request parameters and stores the response
 * through TeamsPreference. An optional callback then runs, and it also runs on an offline failure,
 * so the caller moves on in both cases. Other failures are left to the parent and do not run the
 * callback.
 */
package com.dorvario.espotoquiz.controller.teamcontroller;

import android.content.Context;

import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.espotoquiz.client.UseCase;
import com.dorvario.espotoquiz.controller.AbstractServerRequestController;
import com.dorvario.espotoquiz.preferences.TeamsPreference;
import com.dorvario.espotoquiz.response.UploadTeamPhotoResponse;
import com.dorvario.espotoquiz.viewadapter.IParamsHolder;
import com.google.gson.JsonObject;

public class GetTeamPhotoController extends AbstractServerRequestController<UploadTeamPhotoResponse> {

    private static final String LOG_TAG = "GetTeamPhotoController";
    /**
     * Starts as true and this class has no setter, so the progress indicator is always requested.
     */
    private boolean showProgressbarWhileLoading = true;
    /**
     * Optional: runCallback skips it when it is null.
     */
    private Callback callback;

    public GetTeamPhotoController(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected UseCase getUseCase() {
        return UseCase.GET_TEAM_PHOTO;
    }

    @Override
    protected IParamsHolder getParamHolder() {
        // This controller adds no parameters of its own.
        return null;
    }

    @Override
    public UploadTeamPhotoResponse createResponse(JsonObject jsonObject) {
        return new UploadTeamPhotoResponse(jsonObject);
    }

    @Override
    public void onSuccess(UploadTeamPhotoResponse response) {
        // The photo is saved before the callback runs, so the callback can read the stored data.
        TeamsPreference.getInstance().saveTeamPhoto(getContext(), response);
        runCallback();
    }

    @Override
    public boolean getShowProgress() {
        return showProgressbarWhileLoading;
    }

    @Override
    public boolean onOfflineException(OfflineException offlineException) {
        // The callback runs before the parent's offline handling, and the parent's result is still
        // returned.
        runCallback();
        return super.onOfflineException(offlineException);
    }

    private void runCallback() {
        if (callback != null) {
            callback.call();
        }
    }
}
