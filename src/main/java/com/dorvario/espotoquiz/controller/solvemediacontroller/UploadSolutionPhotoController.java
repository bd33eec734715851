/*
 * Photo upload variant: it sends under the UPLOAD_IMAGE use case and reports the result in an OK
 * alert, with text taken from string resources through the controller's own context.
 */
package com.dorvario.espotoquiz.controller.solvemediacontroller;

import android.app.Activity;

import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.client.UseCase;
import com.dorvario.espotoquiz.system.DorvarioDialog;

import java.io.File;

public class UploadSolutionPhotoController extends UploadSolutionFileController {

    private static final String LOG_TAG = "UploadSolutionPhotoController";

    /**
     * Public, unlike the video controller's package-private constructor, so code outside this
     * package can create photo uploads.
     */
    public UploadSolutionPhotoController(Activity activity, Integer waypointId, String checkOutTime, File file) {
        super(activity, waypointId, checkOutTime, file);
    }

    @Override
    protected UseCase getUseCase() {
        return UseCase.UPLOAD_IMAGE;
    }

    @Override
    protected void postUpload() {
        // Success message for the gallery upload, shown with an empty second argument.
        String message = getContext().getString(R.string.photoupload_successful_gallery);
        DorvarioDialog.showAlertOkay(getContext(), message, "");

    }

    @Override
    protected void postErrorUpload() {
        // The same alert call as on success, with only the message resource changed.
        String message = getContext().getString(R.string.photoupload_error);
        DorvarioDialog.showAlertOkay(getContext(), message, "");
    }

}
