/*
 * Tests DorvarioPixCoreActivity under Robolectric: how requestStoragePermission answers and which
 * callback it runs, and whether a MediaFragment survives a recreate. setUp builds a fresh activity
 * and denies the storage permission. request counts the callbacks, and answer feeds the last
 * recorded request's code and permissions back into onRequestPermissionsResult with a single
 * result.
 */
package com.dorvario.pixcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.R;

import com.dorvario.core.DorvarioCoreApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorvarioCoreApplication.class)
public class DorvarioPixCoreActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static class PixActivity extends DorvarioPixCoreActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is in place when the base class builds
            // its views.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    private PixActivity activity;
    private ShadowApplication application;
    /**
     * Instance fields, and JUnit creates a new instance for each test, so both counts start at 0.
     */
    private int granted, denied;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PixActivity.class).setup().get();
        application = shadowOf(RuntimeEnvironment.getApplication());
        // Denied by default; a test that needs the permission grants it itself.
        application.denyPermissions(STORAGE);
    }

    private boolean request() {
        return activity.requestStoragePermission(() -> granted++, () -> denied++);
    }

    /** Answers the last request as the system does once the user has chosen. */
    private void answer(int result) {
        // Returns null when no request was made, which heldPermissionReturnsTrueWithoutAsking
        // relies on.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
    }

    @Test
    public void heldPermissionReturnsTrueWithoutAsking() {
        application.grantPermissions(STORAGE);
        assertTrue(request());
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        assertEquals(0, granted + denied);
    }

    @Test
    public void grantCallsOnGrantedOnce() {
        assertFalse(request());
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Granted before answering, so the permission is held when the result arrives.
        application.grantPermissions(STORAGE);
        answer(PackageManager.PERMISSION_GRANTED);
        // A second identical answer must not call onGranted again: the count stays 1.
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, granted);
        assertEquals(0, denied);
    }

    @Test
    public void denialCallsOnlyOnDenied() {
        assertFalse(request());
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(0, granted);
        assertEquals(1, denied);
    }

    @Test
    public void aRecreatedMediaPageShowsTheSameVideo() throws Exception {
        File clip = new File(activity.getFilesDir(), "clip.mp4");
        // A three-byte file named clip.mp4 in the app's files directory is passed to the fragment.
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        // A second activity, separate from the one built in setUp, holds the fragment.
        ActivityController<PixActivity> controller = Robolectric.buildActivity(PixActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MediaFragment(clip), "media").commitNow();

        // recreate destroys and rebuilds the activity; the fragment manager restores the fragment
        // under the tag "media".
        controller.recreate();
        View page = controller.get().getSupportFragmentManager().findFragmentByTag("media").requireView();
        // The module's R is named in full because androidx.appcompat.R is imported as R.
        assertEquals(View.VISIBLE, page.findViewById(com.dorvario.pixcore.R.id.mediaPlayButton).getVisibility());
    }
}
