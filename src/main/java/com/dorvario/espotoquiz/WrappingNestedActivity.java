/*
 * Launches another activity for a result and then closes itself, handing the caller an outcome
 * built by the subclass together with the result intent of the wrapped activity. It counts its
 * resumes in runningCount and saves that count with the request code in the instance state. This
 * lets a recreated host tell a first start from a return or a restart, and still match the
 * incoming result.
 */
package com.dorvario.espotoquiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;

public abstract class WrappingNestedActivity<AO extends Serializable> extends NestedActivity<AO> {

    private static final String LOG_TAG = WrappingNestedActivity.class.getSimpleName();
    /**
     * This instance's request code, kept in the saved state so a recreated activity still knows
     * its result.
     */
    private int wrappedRequestCode;

    protected boolean allowRestart = true;
    protected boolean isRestarting = false;

    /**
     * The first resume makes this 1, and coming back from the wrapped activity makes it 2; from
     * then on isRestarting is true.
     */
    private int runningCount = 0;

    protected abstract Class<? extends Activity> getWrappedActivityClass();

    protected abstract AO createOutcome(int requestCode, int resultCode, Intent data);

    protected void setActivityExtras(Intent intent) {
    }

    public boolean isRestarting() {
        return runningCount > 1;
    }

    public boolean isAllowRestart() {
        return allowRestart;
    }

    public void setAllowRestart(boolean allowRestart) {
        this.allowRestart = allowRestart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // The count is reset only on a fresh start; on recreation, onRestoreInstanceState runs
            // after onCreate and restores the saved count.
            runningCount = 0;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(LOG_TAG, "onResume");

        runningCount++;

        // don't start activity again when it is restarting and restart is not allowed
        if (allowRestart || !isRestarting()) {
            startWrappedActivity();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("runningCount", runningCount);
        outState.putInt("result_code", wrappedRequestCode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        runningCount = savedInstanceState.getInt("runningCount");
        wrappedRequestCode = savedInstanceState.getInt("result_code");
    }


    protected void startWrappedActivity() {
        Log.e(LOG_TAG, "Starting wrapped activity " + getWrappedActivityClass().getSimpleName());

        Intent intent = new Intent(getApplicationContext(), getWrappedActivityClass());

        // Subclass extras go in first and the extras of the incoming intent second, so on a key
        // clash the caller's value wins.
        setActivityExtras(intent);

        intent.putExtras(getIntent());

        wrappedRequestCode = getActivityRequestCode();
        startActivityForResult(intent, wrappedRequestCode);
    }

    protected int getActivityRequestCode() {
        // For example, an identity hash of 100000 gives 100000 % 32767 = 1699.
        return System.identityHashCode(this) % Short.MAX_VALUE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(LOG_TAG, "onActivityResult");

        // A result for any other request code leaves the activity open.
        if (requestCode != wrappedRequestCode) {
            return;
        }

        finish(resultCode, createOutcome(requestCode, resultCode, data), data);
    }
}
