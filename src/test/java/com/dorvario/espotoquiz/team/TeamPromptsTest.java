/*
 * Walks the chain of prompts after the first start: the camera picture leads to the team-name
 * prompt, which leads to the participant prompt. The positive button asks for one more member, and
 * the neutral one finishes. The server's team names list the team name first, then the members in
 * the order they were entered.
 */
package com.dorvario.espotoquiz.team;

import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.takeWithCameraApp;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.dorvario.espotoquiz.MainScreenWithPhotoPrompt;
import com.dorvario.espotoquiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The prompts after the first start: team photo, then the team's name, then its members. */
@RunWith(RobolectricTestRunner.class)
public class TeamPromptsTest extends MainScreenWithPhotoPrompt {

    @Test
    public void thePhotoNameAndParticipantsPromptsLeadOnAndAllReachTheServer() throws Exception {
        // Taking the picture answers the first-start photo prompt and opens the name prompt.
        takeWithCameraApp(controller);
        nameTeamAndFinish("Sea Lions");
        assertEquals("Please enter the name of a team member.", message());
        enterParticipant("Anna", DialogInterface.BUTTON_POSITIVE);
        // Neutral finishes the prompt but still keeps "Ben", so the list reaches three names.
        enterParticipant("Ben", DialogInterface.BUTTON_NEUTRAL);

        // The names and the photo arrive on their own schedule, so the test waits for both before
        // checking the order.
        waitFor(() -> server.teamNames(RED_TEAM).size() == 3 && server.storedFiles().containsKey(TEAM_PHOTO));
        assertEquals(List.of("Sea Lions", "Anna", "Ben"), server.teamNames(RED_TEAM));
    }

    @Test
    public void doneOnAnEmptyFieldHandsOnTheNamesTypedSoFar() throws Exception {
        // Starts from the profile's name editor instead of the photo prompt, and lets the app run
        // before typing, as the name-only editor test does.
        openProfileAndTap(R.id.profile_edit_name);
        run(1000);
        nameTeamAndFinish("Sea Lions");
        enterParticipant("Dora", DialogInterface.BUTTON_POSITIVE);
        enterParticipant("Emil", DialogInterface.BUTTON_POSITIVE);
        // Finishing on an empty field adds no name, so only the two typed members follow the team
        // name.
        enterParticipant("", DialogInterface.BUTTON_NEUTRAL);

        waitFor(() -> server.teamNames(RED_TEAM).size() == 3);
        assertEquals(List.of("Sea Lions", "Dora", "Emil"), server.teamNames(RED_TEAM));
    }
}
