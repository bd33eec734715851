/*
 * Checks that the drawer's Photo entry sends the camera app's picture to the server's gallery
 * files, and that it is not sent as a quest solve. The first-start camera prompt is left first, so
 * the drawer entry is used on its own.
 */
package com.dorvario.espotoquiz.team;

import static com.dorvario.espotoquiz.AppTestSupport.takeWithCameraApp;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvario.espotoquiz.MainScreenWithPhotoPrompt;
import com.dorvario.espotoquiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's Photo entry, after the user left the first start's camera without a picture. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPhotoTest extends MainScreenWithPhotoPrompt {

    @Test
    public void theDrawersPhotoEntrySendsTheCameraAppsPictureToTheGallery() throws Exception {
        leaveCameraApp();
        main.findViewById(R.id.menu_title_photo).performClick();
        takeWithCameraApp(controller);

        // Waits for any stored path under uploads/3/, where 3 is the same number as
        // SocketSession.RED_TEAM.
        waitFor(() -> server.storedFiles().keySet().stream().anyMatch(f -> f.startsWith("uploads/3/")));
        // Every stored file must be non-empty, and no solve request may reach the server.
        server.storedFiles().forEach((path, size) -> assertTrue(path, size > 0));
        assertFalse(server.httpReceived().contains("appwaypoint/solve"));
    }
}
