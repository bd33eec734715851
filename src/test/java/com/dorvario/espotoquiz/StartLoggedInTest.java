package com.dorvario.espotoquiz;

import static com.dorvario.espotoquiz.AppTestSupport.chooseMainEvent;
import static com.dorvario.espotoquiz.AppTestSupport.logIn;
import static com.dorvario.espotoquiz.AppTestSupport.openMainScreen;
import static com.dorvario.espotoquiz.AppTestSupport.visibleText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorvario.espotoquiz.enums.FragmentEnum;
import com.dorvario.espotoquiz.system.FragmentsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quizserver.QuizServer;

/** The start with a stored login and event: the main screen with the event's briefing. */
@RunWith(RobolectricTestRunner.class)
public class StartLoggedInTest {

    @Test
    public void theMainScreenShowsTheEvent() throws Exception {
        QuizServer server = QuizServer.start();
        AppTestSupport.addSoundMediaInfo(); // the red team's missed operator calls pop up with a sound
        try {
            logIn();
            chooseMainEvent();

            MainActivity main = openMainScreen().get();
            assertEquals(FragmentEnum.INFO, FragmentsUtil.getCurrentFragmentEnum());
            assertTrue(visibleText(main.findViewById(R.id.fragment_container)).contains("Harbour Quiz"));
            assertNotNull(main.findViewById(R.id.drawer_layout));
        } finally {
            server.stop();
        }
    }
}
