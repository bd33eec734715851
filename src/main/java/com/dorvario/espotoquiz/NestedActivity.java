package com.dorvario.espotoquiz;

import android.content.Intent;

import java.io.Serializable;

/**
 * Base for activities that return a typed outcome to a handler that came in with the start intent.
 */
public abstract class NestedActivity<AO extends Serializable> extends AbstractBaseActivity {

    /**
     * Call {@link NestedActivity#finish()} with a resultCode and a callback handler.
     *
     * @param resultCode result code
     * @param outcome outcome class, will be returned as {@link ActivityResultHandler#onActivityFinished(int, Serializable)}, if set
     * @param intent data intent from onActivityResult
     */
    protected void finish(int resultCode, AO outcome, Intent intent) {
        Intent result;
        if (intent != null) {
            // Copied so the caller's intent keeps its extras and the result does not change it.
            result = new Intent(intent);
        } else {
            result = new Intent();
        }
        ActivityResultHandler<AO> handler = getResultHandler();
        // The handler goes back with the result so the caller can call it with the outcome.
        result.putExtra(ActivityResultHandler.INTENT_KEY, handler);
        result.putExtra(ActivityResultHandler.INTENT_OUTCOME_KEY, outcome);
        super.setResult(resultCode, result);
        super.finish();
    }

    protected void finish(int resultCode, AO outcome) {
        finish(resultCode, outcome, null);
    }

    protected ActivityResultHandler<AO> getResultHandler() {
        // Null if the starting intent had no handler.
        return (ActivityResultHandler<AO>) getIntent().getSerializableExtra(ActivityResultHandler.INTENT_KEY);
    }

    /**
     * Callback handler for onActivityResult
     */
    public interface ActivityResultHandler<AO extends Serializable> extends Serializable {

        String INTENT_KEY = initIntentKey();

        private static String initIntentKey() {
            // Key from the outer and inner class names, so it stays fixed while the classes keep
            // their names.
            return NestedActivity.class.getName() + "$" +ActivityResultHandler.class.getSimpleName();
        }

        String INTENT_OUTCOME_KEY = ActivityResultHandler.class.getName() + ".outcome";

        /**
         * This method will be called, if the activity returns after finish().
         * @param resultCode result code from finish()
         * @param outcome outcome from finish()
         */
        void onActivityFinished(int resultCode, AO outcome);

    }

}
