package com.dorvario.espotoquiz.quests;

import static com.dorvario.espotoquiz.AppTestSupport.chooseMainEvent;
import static com.dorvario.espotoquiz.AppTestSupport.logIn;
import static com.dorvario.espotoquiz.AppTestSupport.openMainScreen;
import static com.dorvario.espotoquiz.AppTestSupport.playDevice;
import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.setOnline;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvario.espotoquiz.MainActivity;
import com.dorvario.espotoquiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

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
            logIn();
            chooseMainEvent();
            MainActivity main = openMainScreen().get();
            main.findViewById(R.id.menu_title_quests).performClick();
            run(500);

            setOnline(false);
            run(500);
            ((RecyclerView) main.findViewById(R.id.quizlist_recycler_view)).getChildAt(0).performClick();
            run(1000);
            main.findViewById(R.id.intro_btn).performClick();
            run(500);
            ((TextView) main.findViewById(R.id.task_edit_text)).setText("1887");
            main.findViewById(R.id.task_solve_button).performClick();
            run(1500);
            assertEquals("Solved", ((TextView) main.findViewById(R.id.quiz_status)).getText().toString());
            assertEquals(0, Collections.frequency(server.httpReceived(), "appwaypoint/solve"));

            setOnline(true);
            waitFor(() -> server.questStatus(3, 101) == 3);
            run(2000);
            assertEquals(1, Collections.frequency(server.httpReceived(), "appwaypoint/checkin"));
            assertEquals(1, Collections.frequency(server.httpReceived(), "appwaypoint/solve"));
        } finally {
            server.stop();
        }
    }
}
