/*
 * Writes bitmaps to JPEG files, fetches a missing offline file through the shared request client,
 * and deletes the current player's team photo. Storage paths and identifiers come from UtilStorage
 * and the stored settings.
 */
package com.dorvario.espotoquiz.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dorvario.client.RequestClient;
import com.dorvario.client.download.IServerFile;
import com.dorvario.client.download.SimpleDownloadListener;
import com.dorvario.core.callbacks.CallbackInt;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.espotoquiz.Constants;
import com.dorvario.espotoquiz.client.UseCase;
import com.dorvario.espotoquiz.exceptions.NoSDCardException;
import com.dorvario.espotoquiz.exceptions.UseCaseControllerException;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.response.FileDownloadResponse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StorageUtil {
    private final static String LOG_TAG = StorageUtil.class.getSimpleName();

    /*
     * ##################### Save image ##############################
     */
    public static void saveImageInFile(final File file, final Bitmap bitmap, final int compressQuality) throws UseCaseControllerException, NoSDCardException {
        saveImageInFile(file, bitmap, compressQuality, null);
    }

    /**
     * A null file is taken to mean that external storage is unavailable and raises
     * NoSDCardException before anything is opened. The bitmap is compressed as JPEG at
     * compressQuality, which Bitmap accepts from 0 to 100. The finishRunnable runs from the
     * finally block, so it also runs after a failed store, before the UseCaseControllerException
     * reaches the caller.
     */
    public static void saveImageInFile(final File file, final Bitmap bitmap, final int compressQuality, final Runnable finishRunnable) throws UseCaseControllerException, NoSDCardException {
        if (file == null) {
            throw new NoSDCardException("external storage not available or not writable...");
        }

        BufferedOutputStream fos = null;
        try {
            fos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, fos);
            Log.d(LOG_TAG, "File has been stored in '" + file + "'");
        } catch (IOException e) {
            // An IOException here comes from opening the output file, for example when its
            // directory does not exist.
            throw new UseCaseControllerException("Unable to store image file to '" + file + "'", e);
        } finally {
            if (fos != null) {
                try {
                    // A failing close is swallowed and does not change the outcome.
                    fos.close();
                } catch (IOException e) {
                }
            }

            if (finishRunnable != null) {
                finishRunnable.run();
            }
        }
    }

    /**
     * Returns true right away when the file is already stored. Otherwise it queues a download of
     * that one file under GETOFFLINEFILES and returns false without waiting. The callback later
     * receives the message code passed to onDownloadFinished.
     */
    public static boolean checkIfFileExistsAndDownloadIfPossible(final String folderType, final String fileName, final String useCaseUrl, final CallbackInt callback) {
        if (UtilStorage.checkIfFileExists(folderType, fileName)) {
            return true;
        }

        ArrayList<IServerFile> fileList = new ArrayList<>();
        fileList.add(new FileDownloadResponse(fileName, folderType, (long) 1, useCaseUrl));

        RequestClient.INSTANCE.downloadFiles(UseCase.GETOFFLINEFILES, fileList, new SimpleDownloadListener() {
            @Override
            public void onDownloadFinished(int message) {
                callback.call(message);
            }
        }, false);

        return false;
    }

    public static void deleteTeamPhoto(Context context) {
        String event = String.valueOf(SettingsPreference.getSelectedEvent());
        String player = SettingsPreference.getPlayerID();
        // Example: event 7 and player id abc give the file team_photo_e_7_p_abc.jpg, inside the
        // picture directory followed by PATH_FORMAT filled with 7.
        String pathName = String.valueOf(UtilStorage.getExternalPictureDirectory(context, true));
        pathName = pathName + String.format(Constants.PATH_FORMAT, event);
        UtilStorage.deleteFile(pathName, String.format("team_photo_e_%s_p_%s.jpg", event, player));
    }
}
