// Stand-in for the Vidinoti AR SDK controller: no camera, no renderer, no licence check; the run hands it the codes a camera would see.
package com.vidinoti.android.vdarsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VDARSDKController {

    /**
     * Told on the main thread what the camera recognised.
     */
    public interface RecognitionListener {
        void onCodeRecognized(String code);

        /**
         * A synced AR model seen by the camera. No model is synced without a licence key, so the
         * stand-in never calls it.
         */
        void onModelRecognized(String remoteId);
    }

    private static VDARSDKController instance;

    private RecognitionListener recognitionListener;

    private VDARSDKController() {
    }

    public static String getSDKVersion() {
        return "stand-in";
    }

    /**
     * Null until startSDK.
     */
    public static VDARSDKController getInstance() {
        return instance;
    }

    /**
     * The key is not checked: the stand-in grants nothing a key would.
     */
    public static void startSDK(Context context, String contentStorePath, String licenseKey) {
        if (instance == null) {
            instance = new VDARSDKController();
        }
    }

    /**
     * Loading is over when startSDK returns, so the task runs at once.
     */
    public void addNewAfterLoadingTask(Runnable task) {
        task.run();
    }

    public void setRecognitionListener(RecognitionListener listener) {
        recognitionListener = listener;
    }

    /**
     * A code in front of the camera: delivered to the listener as a camera frame would be, on the
     * main thread; without a started SDK or a listener nobody sees it.
     */
    public static void codeInCameraFrame(final String code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RecognitionListener listener = instance != null ? instance.recognitionListener : null;
                if (listener != null) listener.onCodeRecognized(code);
            }
        });
    }
}
