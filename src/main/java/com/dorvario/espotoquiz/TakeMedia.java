/*
 * Base for the capture screens: it wraps a capture activity and turns the result intent into a
 * TakePictureOutcome holding the file and creation time. Restart is switched off, so a second
 * resume closes the screen instead of relaunching capture.
 */
package com.dorvario.espotoquiz;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorvario.espotoquiz.camera.TakePictureOutcome;

import java.io.File;

public abstract class TakeMedia extends WrappingNestedActivity<TakePictureOutcome> {

    private static final String LOG_TAG = TakeMedia.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAllowRestart(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // super.onResume has already counted this resume, so on the second one isRestarting is
        // true and the screen closes.
        if (isRestarting()) {
            finish();
        }
    }

    @Override
    protected TakePictureOutcome createOutcome(int requestCode, int resultCode, Intent data) {
        String imagePath;
        String timestamp;

        // RESULT_OK without data is reported as an error and then falls through to return null; a
        // cancel without data returns null with no error shown.
        if (resultCode == RESULT_OK && data == null){
            errorCreateOutcome();
        }

        if (data == null){
            Log.e(LOG_TAG, "Intent is null");
            return null;
        } else {
            Log.e(LOG_TAG, "Intent ok");
        }

        try {
            // get path to file
            imagePath = data.getStringExtra("imagefile");
            timestamp = data.getStringExtra("timestamp");
            File imageFile = new File(imagePath);

            // A missing or non-numeric timestamp makes Long.valueOf throw, and so does a null path
            // in new File; the catch reports an error and returns null.
            long creationtime = Long.valueOf(timestamp);

            Log.d(LOG_TAG, "image path: " + imagePath + " (timestamp: " + creationtime + ")");

            return new TakePictureOutcome(imageFile, 0, creationtime);
        } catch (Exception e) {
            errorCreateOutcome();
            return null;
        }
    }

    abstract void errorCreateOutcome();
}
