/*
 * Uploads a photo to the gallery and shows a single OK dialog on the current activity, with either
 * a success or an error message. The request tagging and the choice of which hook runs come from
 * UploadGalleryController.
 */
package com.dorvario.espotoquiz.controller.gallerycontroller;

import android.app.Activity;

import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.client.UseCase;
import com.dorvario.espotoquiz.system.DorvarioDialog;

import java.io.File;

public class UploadGalleryPhotoController extends UploadGalleryController {

    private static final String LOG_TAG = "UploadGalleryPhotoController";

    public UploadGalleryPhotoController(Activity activity, File file) {
        super(activity, file);
    }

    @Override
    protected UseCase getUseCase() {
        return UseCase.UPLOAD_IMAGE;
    }

    @Override
    protected void postUpload() {
        // Uses whichever activity is in front when the upload finishes, not the one passed to the
        // constructor, which may already be gone.
        DorvarioCoreActivity activity = DorvarioCoreApplication.getCurrentActivity();
        DorvarioDialog.showAlertOkayWithoutTitle(
                activity,
                activity.getString(R.string.photoupload_successful_gallery));
    }

    @Override
    protected void postErrorUpload() {
        // Same dialog as on success, only with the photo upload error text.
        DorvarioCoreActivity activity = DorvarioCoreApplication.getCurrentActivity();
        DorvarioDialog.showAlertOkayWithoutTitle(
                activity,
                activity.getString(R.string.photoupload_error));
    }
}
