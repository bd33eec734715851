// Stand-in for the Vidinoti AR SDK's remote content sync: without a licence key every sync ends in failure.
package com.vidinoti.android.vdarsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Observer;

public class VDARRemoteController {

    /**
     * What a sync observer is told.
     */
    public static class ObserverUpdateInfo {
        private final boolean completed;
        private final String error;

        ObserverUpdateInfo(boolean completed, String error) {
            this.completed = completed;
            this.error = error;
        }

        public boolean isCompleted() {
            return completed;
        }

        /**
         * Null when the sync succeeded.
         */
        public String getError() {
            return error;
        }
    }

    private static final VDARRemoteController instance = new VDARRemoteController();

    public static VDARRemoteController getInstance() {
        return instance;
    }

    /**
     * Nothing is ever fetched, so the progress stays 0.
     */
    public float getProgress() {
        return 0f;
    }

    /**
     * Reports, on the main thread, a completed sync that failed: the content server needs a
     * licence key, and none is made.
     */
    public void syncRemoteModelsAsynchronouslyWithPriors(final ArrayList<VDARPrior> priors, final Observer observer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                observer.update(null, new ObserverUpdateInfo(true, "No licence key: AR content " + priors + " not synced"));
            }
        });
    }
}
