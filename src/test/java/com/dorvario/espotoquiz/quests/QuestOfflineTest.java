/*
 * Plays the main event's first quest with the network off. It checks that the device grades the
 * answer as solved, plays the solved sound at full volume and sends no solve request. It then
 * switches the network back on and waits until the server records the red team's quest with the
 * status QuestTest expects after a solve. Exactly one check-in and one solve request must arrive.
 * The server is stopped in finally.
 */
package com.dorvario.espotoquiz.quests;

import static com.dorvario.espotoquiz.AppTestSupport.chooseMainEvent;
import static com.dorvario.espotoquiz.AppTestSupport.logIn;
import static com.dorvario.espotoquiz.AppTestSupport.openMainScreen;
import static com.dorvario.espotoquiz.AppTestSupport.playDevice;
import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.setOnline;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvario.espotoquiz.MainActivity;
import com.dorvario.espotoquiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import quizserver.QuizServer;

/**
 * An answer made offline. Its own process: the offline queue listens to the network through the
 * application it started with.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestOfflineTest {

    @Test
    public void anAnswerMadeOfflineIsGradedOnTheDeviceAndSentOnceWhenOnline() throws Exception {
        QuizServer server = QuizServer.start();
        try {
            playDevice();
            List<ShadowMediaPlayer> sounds = new ArrayList<>();
            // The create listener collects every MediaPlayer shadow made from here on, so the
            // sound played on solving can be checked.
            ShadowMediaPlayer.setCreateListener((player, sound) -> sounds.add(sound));
            logIn();
            chooseMainEvent();
            MainActivity main = openMainScreen().get();
            main.findViewById(R.id.menu_title_quests).performClick();
            run(500);

            // The network goes only after the quest list has loaded online, so the quest is opened
            // from the list already shown.
            setOnline(false);
            run(500);
            ((RecyclerView) main.findViewById(R.id.quizlist_recycler_view)).getChildAt(0).performClick();
            run(1000);
            main.findViewById(R.id.intro_btn).performClick();
            run(500);
            ((TextView) main.findViewById(R.id.task_edit_text)).setText("1887");
            main.findViewById(R.id.task_solve_button).performClick();
            run(1500);
            // The status stamp reads "Solved" from grading on the device, with no server reply.
            assertEquals("Solved", ((TextView) main.findViewById(R.id.quiz_status)).getText().toString());
            // The volume setting is at its maximum, so the solved sound plays at full volume.
            assertFalse(sounds.isEmpty());
            for (ShadowMediaPlayer sound : sounds) {
                assertEquals(1f, sound.getLeftVolume(), 0.001f);
            }
            // No solve request has reached the server yet, so the answer is held until the network
            // returns.
            assertEquals(0, Collections.frequency(server.httpReceived(), "appwaypoint/solve"));

            setOnline(true);
            // Status 3 for team 3 on waypoint 101 is the value QuestTest checks after an online
            // solve.
            waitFor(() -> server.questStatus(3, 101) == 3);
            // The extra two seconds give any repeated send time to arrive before the counts are
            // taken.
            run(2000);
            assertEquals(1, Collections.frequency(server.httpReceived(), "appwaypoint/checkin"));
            assertEquals(1, Collections.frequency(server.httpReceived(), "appwaypoint/solve"));
        } finally {
            server.stop();
        }
    }
}
