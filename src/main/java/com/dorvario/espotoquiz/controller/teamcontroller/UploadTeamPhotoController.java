/*
 * Uploads a team photo file, attached through setFile in the constructor, and on success stores
 * the response through TeamsPreference and then runs an optional Runnable. Each outcome ends
 * differently. Success, offline failures and client exceptions run the callback. A server error
 * response shows the photo upload error alert instead and does not run the callback.
 */
package com.dorvario.espotoquiz.controller.teamcontroller;

import android.app.Activity;

import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.client.UseCase;
import com.dorvario.espotoquiz.controller.AbstractServerRequestController;
import com.dorvario.espotoquiz.preferences.TeamsPreference;
import com.dorvario.espotoquiz.response.UploadTeamPhotoResponse;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.viewadapter.IParamsHolder;
import com.google.gson.JsonObject;

import java.io.File;

public class UploadTeamPhotoController extends AbstractServerRequestController<UploadTeamPhotoResponse> {

    private static final String LOG_TAG = "UploadTeamPhotoController";

    /**
     * May be null; doCallback checks before running it.
     */
    private Runnable callback;

    public UploadTeamPhotoController(Activity activity, File file, Runnable callback) {
        super(activity);
        this.callback = callback;
        // The file is attached when the controller is built, so it is in place before any request
        // is made.
        setFile(file);
    }

    @Override
    protected UseCase getUseCase() {
        return UseCase.UPLOAD_TEAM_PHOTO;
    }

    @Override
    protected IParamsHolder getParamHolder() {
        return null;
    }

    @Override
    public UploadTeamPhotoResponse createResponse(JsonObject jsonObject) {
        return new UploadTeamPhotoResponse(jsonObject);
    }

    @Override
    public void onSuccess(UploadTeamPhotoResponse response) {
        // Uses the same response type and save call as fetching the team photo, so a successful
        // upload replaces the stored team photo straight away.
        TeamsPreference.getInstance().saveTeamPhoto(getContext(), response);
        doCallback();
    }

    @Override
    public boolean onOfflineException(OfflineException offlineException) {
        // The callback runs before the parent's offline handling, and the parent's result is
        // returned unchanged.
        doCallback();
        return super.onOfflineException(offlineException);
    }

    @Override
    public void onErrorResponse(ErrorResponse errorResponse) {
        super.onErrorResponse(errorResponse);
        // A server error shows the alert but skips the callback, unlike the other failure paths.
        postErrorUpload();
    }

    @Override
    public void onException(ClientException clientException) {
        super.onException(clientException);
        // A client exception runs the callback without an alert, the reverse of the server-error
        // path above.
        doCallback();
    }

    private void postErrorUpload() {
        String message = getContext().getString(R.string.photoupload_error);
        DorvarioDialog.showAlertOkay(getContext(), message, "");
    }

    private void doCallback() {
        if (callback != null) {
            callback.run();
        }
    }
}
