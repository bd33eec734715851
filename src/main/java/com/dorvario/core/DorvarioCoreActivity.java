package com.dorvario.core;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity base of every screen; knows whether it is between onResume and onPause.
 */
public abstract class DorvarioCoreActivity extends AppCompatActivity {

    private boolean activityResumed = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume, so the flag turns true only once resuming is done.
        activityResumed = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so code run during pausing already sees the screen as not
        // resumed.
        activityResumed = false;
        super.onPause();
    }

    public boolean isActivityResumed() {
        return activityResumed;
    }
}
