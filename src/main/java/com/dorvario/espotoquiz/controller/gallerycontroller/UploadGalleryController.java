/*
 * Shared base for uploading a file to the gallery. It tags every request with isSolutionImage set
 * to "0" and ignores the body of the success response. Success and offline failures both lead to
 * postUpload. Error responses and client exceptions lead to postErrorUpload, each after the
 * parent's handling where it is called. Subclasses supply the use case and these two hooks.
 */
package com.dorvario.espotoquiz.controller.gallerycontroller;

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

public abstract class UploadGalleryController extends AbstractUploadFileController<EmptySuccessResponse> {

    private static final String LOG_TAG = "UploadGalleryController";

    UploadGalleryController(Activity activity, File file) {
        super(activity, file);
    }

    @Override
    protected IParamsHolder getParamHolder() {
        // Falls back to a fresh holder when the parent supplies none, so the flag is always set.
        IParamsHolder paramHolder = super.getParamHolder();
        if (paramHolder == null) {
            paramHolder = new ParamsHolder<>(getContext());
        }
        paramHolder.setParameter("isSolutionImage", "0");
        return paramHolder;
    }

    @Override
    public EmptySuccessResponse createResponse(JsonObject responseMap) {
        return new EmptySuccessResponse(responseMap);
    }

    @Override
    public void onSuccess(EmptySuccessResponse response) {
        postUpload();
    }

    @Override
    public boolean onOfflineException(OfflineException offlineexception) {
        // Offline is handled like a successful upload: postUpload runs before the parent's
        // handling and its result is returned.
        postUpload();
        return super.onOfflineException(offlineexception);
    }

    /**
     * Package-private hooks; the concrete controllers in this package widen them to protected.
     */
    abstract void postUpload();

    abstract void postErrorUpload();

    @Override
    public void onErrorResponse(ErrorResponse errorResponse) {
        super.onErrorResponse(errorResponse);
        postErrorUpload();
    }

    @Override
    public void onException(ClientException exception) {
        super.onException(exception);
        postErrorUpload();
    }
}
