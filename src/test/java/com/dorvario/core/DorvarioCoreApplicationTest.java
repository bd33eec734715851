package com.dorvario.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.appcompat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorvarioCoreApplication.class)
public class DorvarioCoreApplicationTest {

    public static class ScreenActivity extends DorvarioCoreActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    @Before
    public void resetFlag() {
        DorvarioCoreApplication.wasInBackground = false;
    }

    @Test
    public void switchingScreensStaysInForegroundButLeavingTheAppGoesToBackground() {
        ActivityController<ScreenActivity> first = Robolectric.buildActivity(ScreenActivity.class).setup();
        assertSame(first.get(), DorvarioCoreApplication.getCurrentActivity());
        assertTrue(first.get().isActivityResumed());

        // The next screen starts before the first one stops.
        first.pause();
        ActivityController<ScreenActivity> second = Robolectric.buildActivity(ScreenActivity.class).setup();
        first.stop();
        assertFalse(DorvarioCoreApplication.wasInBackground);
        assertFalse(first.get().isActivityResumed());
        assertSame(second.get(), DorvarioCoreApplication.getCurrentActivity());
        assertTrue(DorvarioCoreApplication.isActivityVisible(second.get()));
        assertFalse(DorvarioCoreApplication.isActivityVisible(first.get()));

        second.pause().stop();
        assertTrue(DorvarioCoreApplication.wasInBackground);
        assertFalse(DorvarioCoreApplication.isActivityVisible(second.get()));
    }
}
