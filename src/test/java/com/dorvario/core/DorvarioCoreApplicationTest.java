/*
 * Checks the foreground tracking in DorvarioCoreApplication and two UtilStorage helpers under
 * Robolectric. ScreenActivity is a minimal DorvarioCoreActivity that other tests also use as a
 * screen. The lifecycle test follows the Android order in which the next screen resumes before the
 * previous one stops, and expects wasInBackground to be set only when no screen is left visible.
 * The storage tests check that a failed move keeps the source file and that the shared picture
 * directory can be got with either flag value.
 */
package com.dorvario.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.R;

import com.dorvario.core.utils.UtilStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorvarioCoreApplication.class)
public class DorvarioCoreApplicationTest {

    /**
     * Public and static so other test classes can build it with Robolectric.
     */
    public static class ScreenActivity extends DorvarioCoreActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before the base onCreate so it is in place when the activity builds
            // its window.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    @Before
    public void resetFlag() {
        // The flag is static and lasts across tests, so it is cleared before each one.
        DorvarioCoreApplication.wasInBackground = false;
    }

    @Test
    public void switchingScreensStaysInForegroundButLeavingTheAppGoesToBackground() {
        ActivityController<ScreenActivity> first = Robolectric.buildActivity(ScreenActivity.class).setup();
        assertSame(first.get(), DorvarioCoreApplication.getCurrentActivity());
        assertTrue(first.get().isActivityResumed());

        // The next screen starts before the first one stops.
        first.pause();
        // The second screen is set up between the first screen's pause and stop, as Android does
        // when switching screens.
        ActivityController<ScreenActivity> second = Robolectric.buildActivity(ScreenActivity.class).setup();
        first.stop();
        // Stopping the first screen while the second is visible must not count as leaving the app.
        assertFalse(DorvarioCoreApplication.wasInBackground);
        assertFalse(first.get().isActivityResumed());
        assertSame(second.get(), DorvarioCoreApplication.getCurrentActivity());
        assertTrue(DorvarioCoreApplication.isActivityVisible(second.get()));
        assertFalse(DorvarioCoreApplication.isActivityVisible(first.get()));

        second.pause().stop();
        // Only when the last visible screen stops is the app marked as in the background.
        assertTrue(DorvarioCoreApplication.wasInBackground);
        assertFalse(DorvarioCoreApplication.isActivityVisible(second.get()));
    }

    @Test
    public void movingAFileKeepsItWhenTheCopyFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(UtilStorage.getPrivateDir());
        File photo = new File(dir, "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // A regular file, used below as if it were a directory.
        File plainFile = new File(dir, "plain");
        Files.write(plainFile.toPath(), new byte[]{0});

        // The target's parent is a file, so the directory for the target cannot be made and the
        // move fails.
        UtilStorage.moveFile(context, photo, new File(plainFile, "photo.jpg"));
        // After a failed copy the source is kept rather than deleted.
        assertTrue(photo.exists());

        File moved = new File(dir, "moved/photo.jpg");
        // The moved directory does not exist yet; the move still succeeds, removes the source and
        // keeps its bytes.
        UtilStorage.moveFile(context, photo, moved);
        assertFalse(photo.exists());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(moved.toPath()));
    }

    @Test
    public void aWritableSharedStorageIsAlsoReadable() {
        Context context = RuntimeEnvironment.getApplication();
        // With the write permission granted and storage mounted, both flag values must return a
        // directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertNotNull(UtilStorage.getExternalPictureDirectory(context, true));
        assertNotNull(UtilStorage.getExternalPictureDirectory(context, false));
    }
}
