/*
 * Photo capture screen: it wraps TakePictureWithDefaultApp, and when the result cannot be turned
 * into an outcome it shows an OK-only alert with the photo upload error text.
 */
package com.dorvario.espotoquiz;

import android.app.Activity;

import com.dorvario.espotoquiz.camera.TakePictureWithDefaultApp;
import com.dorvario.espotoquiz.system.DorvarioDialog;

public class TakePhoto extends TakeMedia {

    private static final String LOG_TAG = TakePhoto.class.getSimpleName();

    @Override
    protected Class<? extends Activity> getWrappedActivityClass() {
        return TakePictureWithDefaultApp.class;
    }

    @Override
    void errorCreateOutcome() {
        postError();
    }

    protected void postError() {
            DorvarioDialog.showAlertOkayWithoutTitle(this, getString(R.string.photoupload_error));
    }
}
