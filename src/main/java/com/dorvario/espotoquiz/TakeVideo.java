/*
 * Video counterpart of TakePhoto: it wraps TakeVideoWithDefaultApp and reports a failed outcome
 * with an OK-only alert that uses the video upload error text.
 */
package com.dorvario.espotoquiz;

import android.app.Activity;

import com.dorvario.espotoquiz.camera.TakeVideoWithDefaultApp;
import com.dorvario.espotoquiz.system.DorvarioDialog;

public class TakeVideo extends TakeMedia {

    private static final String LOG_TAG = TakeVideo.class.getSimpleName();

    @Override
    protected Class<? extends Activity> getWrappedActivityClass() {
        return TakeVideoWithDefaultApp.class;
    }

    @Override
    void errorCreateOutcome() {
        postError();
    }

    protected void postError() {
        DorvarioDialog.showAlertOkayWithoutTitle(this, getString(R.string.videoupload_error));
    }
}
