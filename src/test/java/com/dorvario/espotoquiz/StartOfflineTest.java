package com.dorvario.espotoquiz;

import static com.dorvario.espotoquiz.AppTestSupport.chooseMainEvent;
import static com.dorvario.espotoquiz.AppTestSupport.logIn;
import static com.dorvario.espotoquiz.AppTestSupport.openMainScreen;
import static com.dorvario.espotoquiz.AppTestSupport.visibleText;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quizserver.QuizServer;

/** The start without a network, with a stored login and event: the main screen with the stored event. */
@RunWith(RobolectricTestRunner.class)
public class StartOfflineTest {

    @Test
    public void theMainScreenShowsTheStoredEvent() throws Exception {
        QuizServer server = QuizServer.start();
        try {
            logIn();
            chooseMainEvent();
        } finally {
            server.stop();
        }
        // The device loses its network: no connection reported, and the server out of reach.
        AppTestSupport.setOnline(false);

        MainActivity main = openMainScreen().get();
        assertTrue(visibleText(main.findViewById(R.id.fragment_container)).contains("Harbour Quiz"));
    }
}
