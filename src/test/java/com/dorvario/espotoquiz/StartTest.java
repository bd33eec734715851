package com.dorvario.espotoquiz;

import static com.dorvario.espotoquiz.AppTestSupport.answerPrivacyPolicy;
import static com.dorvario.espotoquiz.AppTestSupport.launch;
import static com.dorvario.espotoquiz.AppTestSupport.nextStartedActivity;
import static com.dorvario.espotoquiz.AppTestSupport.shownDialog;
import static com.dorvario.espotoquiz.AppTestSupport.startApp;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quizserver.QuizServer;

/**
 * The start without a login: launcher screen, privacy policy, then the login. The app's state
 * lives as long as the JVM, like a process, so the refusal runs before the acceptance is stored.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    private QuizServer server;

    @Before
    public void startServer() {
        server = QuizServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void bAcceptedPolicyWithoutLoginLeadsThroughTheMainScreenToTheLogin() throws Exception {
        Intent main = startApp();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        launch(main);
        Intent[] login = new Intent[1];
        waitFor(() -> (login[0] = nextStartedActivity()) != null);
        assertEquals(EasyLogin.class.getName(), login[0].getComponent().getClassName());
    }

    @Test
    public void aRefusedPolicyFinishesTheApp() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor(() -> shownDialog() != null);
        answerPrivacyPolicy(false);
        waitFor(splash::isFinishing);
        assertNull(nextStartedActivity());
    }
}
