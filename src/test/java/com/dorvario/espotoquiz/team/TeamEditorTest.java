package com.dorvario.espotoquiz.team;

import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.takeWithCameraApp;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dorvario.client.RequestClient;
import com.dorvario.espotoquiz.MainScreenWithPhotoPrompt;
import com.dorvario.espotoquiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * The team editor from the profile, after the user left the first start's camera without a
 * picture. Pictures are decoded as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamEditorTest extends MainScreenWithPhotoPrompt {

    @Test
    public void aNewNameAndARotatedCroppedPhotoReachTheServerAndTheDrawer() throws Exception {
        openProfileAndTap(R.id.profile_edit_icon);
        takeWithCameraApp(controller);
        // The rotation comes before the cut. The light and dark spots checked below rely on that
        // order.
        shadowOf(main).clickMenuItem(R.id.action_rotate);
        shadowOf(main).clickMenuItem(R.id.action_cut);
        nameTeamAndFinish("Sea Lions");

        assertEquals("Sea Lions", ((TextView) main.findViewById(R.id.drawer_header_team_name)).getText().toString());
        waitFor(() -> server.storedFiles().containsKey(TEAM_PHOTO));
        // The first name the server holds for the team is its own name. Members follow it.
        assertEquals("Sea Lions", server.teamNames(RED_TEAM).get(0));
        // The camera's 4:3 picture is light from 1/8 to 5/8 of its width and 1/6 to 2/3 of its
        // height: turned and cut square it is light at the top, dark at the left.
        BufferedImage photo = ImageIO.read(new URL("http://localhost:18080/files/" + TEAM_PHOTO));
        int side = photo.getWidth();
        assertEquals(side, photo.getHeight());
        // "& 0xff" keeps the blue channel. side / 12 is near the edge: 1/12 of 600 px is 50 px.
        assertTrue((photo.getRGB(side / 2, side / 12) & 0xff) > 200);
        assertTrue((photo.getRGB(side / 12, side / 2) & 0xff) < 50);
    }

    @Test
    public void aNameOnlyChangeSendsTheNameAndNoPhoto() throws Exception {
        openProfileAndTap(R.id.profile_edit_name);
        // While the user types, the editor has looked for a team photo the team doesn't have.
        run(1000);
        nameTeamAndFinish("Sea Lions");

        // The upload carries no picture: the server refuses it and the queue drops it.
        waitFor(() -> server.httpReceived().contains("appfileupload/uploadteamfoto") && RequestClient.INSTANCE.queueGetSize() == 0);
        assertEquals("Sea Lions", server.teamNames(RED_TEAM).get(0));
        assertFalse(server.storedFiles().containsKey(TEAM_PHOTO));
    }
}
