package com.dorvario.espotoquiz.controller;

import static com.dorvario.espotoquiz.AppTestSupport.EMAIL;
import static com.dorvario.espotoquiz.AppTestSupport.PASSWORD;
import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.dorvario.espotoquiz.EasyLogin;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.preferences.SettingsPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quizserver.QuizServer;

/** Logging in through the login screen, as the app sends it (hashed password), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest {

    private QuizServer server;

    @Before
    public void startServer() {
        server = QuizServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void login(EasyLogin screen, String password) throws InterruptedException {
        ((TextView) screen.findViewById(R.id.login_email)).setText(EMAIL);
        ((TextView) screen.findViewById(R.id.login_pw)).setText(password);
        screen.findViewById(R.id.login_login).performClick();
        run(500);
    }

    @Test
    public void aWrongPasswordShowsTheServersCodeAndTheRightOneStoresTheToken() throws InterruptedException {
        EasyLogin screen = Robolectric.buildActivity(EasyLogin.class).setup().get();
        TextView password = screen.findViewById(R.id.login_pw);

        login(screen, "wrong");
        waitFor(() -> password.getError() != null);
        assertEquals("wrong_password", password.getError().toString());
        assertTrue(SettingsPreference.getToken().isEmpty());
        assertFalse(screen.isFinishing());

        login(screen, PASSWORD);
        waitFor(screen::isFinishing);
        assertEquals(32, SettingsPreference.getToken().length());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNull(password.getError());
    }
}
