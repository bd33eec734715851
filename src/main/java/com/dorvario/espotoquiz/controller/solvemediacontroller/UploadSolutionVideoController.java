/*
 * Video upload variant: it sends under the UPLOAD_VIDEO use case. Both result dialogs are built on
 * the application's current activity and not the controller's context, so they appear on whichever
 * screen is in front when the result arrives.
 */
package com.dorvario.espotoquiz.controller.solvemediacontroller;

import android.app.Activity;

import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.client.UseCase;
import com.dorvario.espotoquiz.system.DorvarioDialog;

import java.io.File;

public class UploadSolutionVideoController extends UploadSolutionFileController {

    private static final String LOG_TAG = "UploadSolutionVideoController";

    /**
     * Package-private, so only code in this package can create video uploads.
     */
    UploadSolutionVideoController(Activity activity, Integer waypointId, String checkOutTime, File file) {
        super(activity, waypointId, checkOutTime, file);
    }

    @Override
    protected UseCase getUseCase() {
        return UseCase.UPLOAD_VIDEO;
    }

    @Override
    protected void postUpload() {
        // The activity is looked up when the result arrives, not when the controller is built, so
        // it may be a different screen from the one that started the upload.
        DorvarioCoreActivity activity = DorvarioCoreApplication.getCurrentActivity();
        String message = activity.getString(R.string.videoupload_successful);
        DorvarioDialog.showAlertOkayWithoutTitle(activity, message);
    }

    @Override
    protected void postErrorUpload() {
        DorvarioCoreActivity activity = DorvarioCoreApplication.getCurrentActivity();
        // The error path looks up the current activity again the same way, with no title on the
        // alert.
        String message = activity.getString(R.string.videoupload_error);
        DorvarioDialog.showAlertOkayWithoutTitle(activity, message);
    }
}
