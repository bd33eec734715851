/*
 * Base for activities that capture a team photo, selfies and quiz solutions with the camera. A
 * take method first records the kind of media in currentMedia. startMedia then waits for
 * CameraHelper's storage-permission callback and launches the camera with a generated file path.
 * onActivityResult keeps the returned images, and onPostResume passes the first file to the
 * handler for the recorded kind, then clears currentMedia. The handlers post-process photos,
 * upload or send them through controllers, and report outcomes through onFinishedMediaInteraction
 * with a MediaFragmentEnum value. currentMedia is written to the instance state bundle so the
 * pending kind survives recreation of the activity while the camera app is open.
 */
package com.dorvario.espotoquiz;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorvario.camera.CameraHelper;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.espotoquiz.controller.gallerycontroller.UploadGalleryPhotoController;
import com.dorvario.espotoquiz.controller.solvemediacontroller.SendPhotoSolutionController;
import com.dorvario.espotoquiz.controller.solvemediacontroller.SendVideoSolutionController;
import com.dorvario.espotoquiz.enums.MediaFragmentEnum;
import com.dorvario.espotoquiz.exceptions.UseCaseControllerException;
import com.dorvario.espotoquiz.fragments.AbstractFragment;
import com.dorvario.espotoquiz.interfaces.OnMediaFragmentInteractionListener;
import com.dorvario.espotoquiz.model.DorvarioQuizzie;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.QuizListPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.system.DrawableUtil;
import com.dorvario.pixcore.model.ImageData;

import java.io.File;
import java.util.ArrayList;

/**
 * Subclasses supply getQuizId, which picks the quizzie used for sending solutions and for the
 * answer time limit.
 */
public abstract class AbstractCameraActivity extends AbstractWebSocketActivity implements AbstractFragment.OnFragmentInteractionListener, OnMediaFragmentInteractionListener {
    // Kinds of media requested, kept in currentMedia while the camera app is open
    private static final String LOG_TAG = AbstractCameraActivity.class.getSimpleName();
    private static final String CURRENT_TEAM_PHOTO = "CURRENT_TEAM_PHOTO";
    private static final String CURRENT_PHOTO_SELFIE = "CURRENT_PHOTO_SELFIE";
    private static final String CURRENT_PHOTO_SOLVE = "CURRENT_PHOTO_SOLVE";
    private static final String CURRENT_VIDEO_SELFIE = "CURRENT_VIDEO_SELFIE";
    private static final String CURRENT_VIDEO_SOLVE = "CURRENT_VIDEO_SOLVE";
    private static final String PARAM_CURRENT_MEDIA = "PARAM_CURRENT_MEDIA";

    /**
     * Empty means no capture is pending, and onPostResume then does nothing.
     */
    private String currentMedia = "";
    /**
     * Holds the camera result and is never cleared here, so the reset of currentMedia is what
     * stops a later resume from dispatching the same file again.
     */
    private ArrayList<ImageData> images;

    abstract protected int getQuizId();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Android calls onActivityResult before the activity resumes, so by this point images
        // holds the camera result; a null or empty result, such as after a cancel, skips dispatch.
        if (!currentMedia.isEmpty() && images != null && !images.isEmpty()) {
            Log.d(LOG_TAG, "---currentMedia: " + currentMedia);
            Log.d(LOG_TAG, "---mediaTaken: " + images);

            // Only the first captured file is used, even if the list holds several.
            File mediaFile = images.get(0).getFile();

            switch (currentMedia) {
                case CURRENT_TEAM_PHOTO:
                    takeTeamPhotoResponse(mediaFile);
                    break;

                case CURRENT_PHOTO_SELFIE:
                    takePhotoSelfieResponse(mediaFile);
                    break;

                case CURRENT_VIDEO_SELFIE:
                    takeVideoSelfieResponse(mediaFile);
                    break;

                case CURRENT_PHOTO_SOLVE:
                    takePhotoSolutionResponse(mediaFile);
                    break;

                case CURRENT_VIDEO_SOLVE:
                    takeVideoSolutionResponse(mediaFile);
                    break;

                default:
                    break;
            }

            // Cleared after every dispatch, including the default case, so an unknown or stale
            // kind is dropped.
            currentMedia = "";
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putString(PARAM_CURRENT_MEDIA, currentMedia);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // An absent key yields an empty string, meaning no pending capture.
            currentMedia = savedInstanceState.getString(PARAM_CURRENT_MEDIA, "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        images = CameraHelper.INSTANCE.handleActivityResult(requestCode, resultCode, data);
    }

    protected void takeTeamPhoto() {
        currentMedia = CURRENT_TEAM_PHOTO;
        startMedia(Constants.FILE_TEAM_PHOTO_FORMAT);
    }

    private void takeTeamPhotoResponse(File file) {
        // A missing file counts as a cancel for the team photo, while the selfie handler below
        // just returns without reporting anything.
        if (file == null || !file.exists()) {
            onFinishedMediaInteraction(MediaFragmentEnum.TEAM_PHOTO_CANCEL);
            return;
        }

        // Post-processing is given the min and max image dimensions and the JPEG quality before
        // the result is reported.
        DrawableUtil.postProcessing(file, Constants.MINIMAGEWIDTH, Constants.MINIMAGEHEIGHT, Constants.MAXIMAGEWIDTH, Constants.MAXIMAGEHEIGHT, Constants.JPEG_QUALITY);
        onFinishedMediaInteraction(MediaFragmentEnum.TEAM_PHOTO_DONE);
    }

    protected void takePhotoSelfie() {
        currentMedia = CURRENT_PHOTO_SELFIE;
        startMedia(Constants.FILE_PHOTO_FORMAT);
    }

    private void takePhotoSelfieResponse(File file) {
        if (file == null || !file.exists()) {
            return;
        }

        DrawableUtil.postProcessing(file, Constants.MINIMAGEWIDTH, Constants.MINIMAGEHEIGHT, Constants.MAXIMAGEWIDTH, Constants.MAXIMAGEHEIGHT, Constants.JPEG_QUALITY);

        // The selfie is post-processed first and then uploaded; a controller failure is only
        // logged, and no interaction result is reported on this path.
        UploadGalleryPhotoController uploadPhotoController = new UploadGalleryPhotoController(this, file);
        try {
            uploadPhotoController.execute();
        } catch (UseCaseControllerException e) {
            Log.e(LOG_TAG, "" + e.getMessage());
        }
    }

    protected void takeVideoSelfie() {
        currentMedia = CURRENT_VIDEO_SELFIE;
    }

    private void takeVideoSelfieResponse(File file) {

    }

    protected void takePhotoSolution() {
        currentMedia = CURRENT_PHOTO_SOLVE;
        startMedia(Constants.FILE_PHOTO_FORMAT);
    }

    protected void takeVideoSolution() {
        currentMedia = CURRENT_VIDEO_SOLVE;
        startMedia(Constants.FILE_VIDEO_FORMAT);
    }

    private void takePhotoSolutionResponse(File file) {
        DorvarioQuizzie quizzie = QuizListPreference.INSTANCE.getQuizzie(getQuizId());
        // A missing file or a quizzie not found for getQuizId reports PHOTO_SOLVE and sends
        // nothing.
        if (file == null || !file.exists() || quizzie == null) {
            onFinishedMediaInteraction(MediaFragmentEnum.PHOTO_SOLVE);
            return;
        }

        Log.d(LOG_TAG, "----mediaFile.exists(): " + file.exists());
        // The time limit is checked before post-processing and sending, so a late answer reports
        // QUIZ_PHOTO_UPDATE without any upload.
        if (timeForQuizzieIsUp()) {
            Log.d(LOG_TAG, "----Too Late!");
            onFinishedMediaInteraction(MediaFragmentEnum.QUIZ_PHOTO_UPDATE);
            return;
        }

        DrawableUtil.postProcessing(file, Constants.MINIMAGEWIDTH, Constants.MINIMAGEHEIGHT, Constants.MAXIMAGEWIDTH, Constants.MAXIMAGEHEIGHT, Constants.JPEG_QUALITY);

        SendPhotoSolutionController solutionController = new SendPhotoSolutionController(this, getQuizId(), file);
        // The callbacks are registered before execute and map the outcomes: success reports
        // QUIZ_PHOTO_UPDATE, error reports PREVIOUS_FRAGMENT, offline reports
        // FEATURE_OFFLINE_NOT_USABLE.
        solutionController.setOnSuccessCallback(new Callback() {
            @Override
            public void call() {
                onFinishedMediaInteraction(MediaFragmentEnum.QUIZ_PHOTO_UPDATE);
            }
        });
        solutionController.setOnErrorCallback(new Callback() {
            @Override
            public void call() {
                onFinishedMediaInteraction(MediaFragmentEnum.PREVIOUS_FRAGMENT);
            }
        });
        solutionController.setOnOfflineCallback(new Callback() {
            @Override
            public void call() {
                onFinishedMediaInteraction(MediaFragmentEnum.FEATURE_OFFLINE_NOT_USABLE);
            }
        });
        // An exception thrown by execute is only logged; none of the callbacks registered above is
        // called from here.
        try {
            solutionController.execute();
        } catch (UseCaseControllerException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    private void takeVideoSolutionResponse(File file) {
        DorvarioQuizzie quizzie = QuizListPreference.INSTANCE.getQuizzie(getQuizId());
        // Follows the photo path with VIDEO_SOLVE and QUIZ_VIDEO_UPDATE as results, but sends the
        // file without post-processing.
        if (file == null || !file.exists() || quizzie == null) {
            onFinishedMediaInteraction(MediaFragmentEnum.VIDEO_SOLVE);

        } else {
            if (timeForQuizzieIsUp()) {
                Log.d(LOG_TAG, "----Too Late!");
                onFinishedMediaInteraction(MediaFragmentEnum.QUIZ_VIDEO_UPDATE);
                return;
            }

            SendVideoSolutionController solutionController = new SendVideoSolutionController(this, getQuizId(), file);
            solutionController.setOnSuccessCallback(new Callback() {
                @Override
                public void call() {
                    onFinishedMediaInteraction(MediaFragmentEnum.QUIZ_VIDEO_UPDATE);
                }
            });
            solutionController.setOnErrorCallback(new Callback() {
                @Override
                public void call() {
                    onFinishedMediaInteraction(MediaFragmentEnum.PREVIOUS_FRAGMENT);
                }
            });
            solutionController.setOnOfflineCallback(new Callback() {
                @Override
                public void call() {
                    onFinishedMediaInteraction(MediaFragmentEnum.FEATURE_OFFLINE_NOT_USABLE);
                }
            });
            try {
                solutionController.execute();
            } catch (UseCaseControllerException e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    private void startMedia(final String fileFormat) {
        // The camera starts only from the callback CameraHelper invokes after its
        // storage-permission check.
        CameraHelper.INSTANCE.checkStoragePermission(this, new Callback() {
            @Override
            public void call() {
                String eventId = String.valueOf(SettingsPreference.getSelectedEvent());
                String playerId = SettingsPreference.getPlayerID();
                long timestamp = System.currentTimeMillis();
                // The directory is the external picture folder plus PATH_FORMAT filled with the
                // event id, so captures are grouped per event.
                String path = UtilStorage.getExternalPictureDirectory(AbstractCameraActivity.this, true) + String.format(Constants.PATH_FORMAT, eventId);
                // fileFormat receives the event id, player id and current time in milliseconds, so
                // captures by the same player in the same event get different names unless they
                // fall in the same millisecond.
                String filename = String.format(fileFormat, eventId, playerId, timestamp);

                boolean skipGalleryScan = true;
                CameraHelper.INSTANCE.startCameraForSingleFile(AbstractCameraActivity.this, path + filename, skipGalleryScan);
            }
        });
    }

    /**
     * Returns false when the quizzie is unknown or has no positive limit. Otherwise it compares
     * the server time elapsed since check-in with answerTimeLimit times ONE_SECOND. Example,
     * assuming ONE_SECOND is 1000: a 60 s limit gives 60000, and a check-in 75000 ms ago gives
     * 75000 > 60000, so the answer is too late.
     */
    private boolean timeForQuizzieIsUp() {
        DorvarioQuizzie quizzie = QuizListPreference.INSTANCE.getQuizzie(getQuizId());
        if (quizzie == null) {
            return false;
        }
        long timeForCurrentQuizziePassed = EventPreference.INSTANCE.getCurrentServerTimeStamp(this) - quizzie.getCheckInTimeStamp();
        long timeLimit = quizzie.getAnswerTimeLimit() * Constants.ONE_SECOND;
        return (timeLimit > 0 && timeForCurrentQuizziePassed > timeLimit);
    }
}
