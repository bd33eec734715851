/*
 * Uploads a solution file for a waypoint and adds three request parameters on top of any the
 * parent supplies: the checkout time, a solution-image flag and the waypoint id. Each subclass
 * picks the use case and the dialogs it shows through postUpload and postErrorUpload. Server error
 * responses and client exceptions first go through the parent's handling and then reach
 * postErrorUpload. A successful response does nothing here, and offline failures go to the parent
 * only.
 */
package com.dorvario.espotoquiz.controller.solvemediacontroller;

import android.app.Activity;

import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.espotoquiz.controller.AbstractUploadFileController;
import com.dorvario.espotoquiz.response.EmptySuccessResponse;
import com.dorvario.espotoquiz.viewadapter.IParamsHolder;
import com.dorvario.espotoquiz.viewadapter.ParamsHolder;
import com.google.gson.JsonObject;

import java.io.File;

public abstract class UploadSolutionFileController extends AbstractUploadFileController<EmptySuccessResponse> {

    private static final String LOG_TAG = UploadSolutionFileController.class.getName();
    private final Integer waypointId;
    private final String checkOutTime;

    /**
     * Package-private, so only subclasses in this package build it; waypointId must not be null,
     * because getParamHolder calls toString on it.
     */
    UploadSolutionFileController(Activity activity, Integer waypointId, String checkOutTime, File file) {
        super(activity, file);
        this.waypointId = waypointId;
        this.checkOutTime = checkOutTime;
    }

    @Override
    protected IParamsHolder getParamHolder() {
        // Reuses the parent's holder when it has one, so the parent's parameters travel with the
        // three added below; a new holder is made only when the parent returns null.
        IParamsHolder paramHolder = super.getParamHolder();
        if (paramHolder == null) {
            paramHolder = new ParamsHolder<>(getContext());
        }

        paramHolder.setParameter("date", checkOutTime);
        // Sent as "1" for both photo and video uploads, since neither subclass overrides this
        // method.
        paramHolder.setParameter("isSolutionImage", "1");
        paramHolder.setParameter("waypointId", waypointId.toString());
        return paramHolder;
    }

    @Override
    public EmptySuccessResponse createResponse(JsonObject jsonObject) {
        return new EmptySuccessResponse(jsonObject);
    }

    @Override
    public void onSuccess(EmptySuccessResponse response) {
    }

    abstract void postUpload();

    @Override
    public boolean onOfflineException(OfflineException offlineException) {
        // Unlike the two error paths below, an offline failure does not call postErrorUpload, so
        // no upload error dialog appears.
        return super.onOfflineException(offlineException);
    }

    @Override
    public void onErrorResponse(ErrorResponse errorResponse) {
        // The parent's error handling runs before the subclass shows its own dialog.
        super.onErrorResponse(errorResponse);
        postErrorUpload();
    }

    @Override
    public void onException(ClientException clientException) {
        super.onException(clientException);
        postErrorUpload();
    }

    abstract void postErrorUpload();
}
