/*
 * Covers the app's starts through Splash, each against a fresh QuizServer started in @Before and
 * stopped in @After. The letter prefixes set the run order. a refuses the privacy policy, and b
 * accepts it and is sent through the main screen to the login. c opens an unknown account link, d
 * logs in with the form, and e logs in by a known account link. Helpers build the Splash intent
 * and the account link, and poll for the next activity the app starts.
 */
package com.dorvario.espotoquiz;

import static com.dorvario.espotoquiz.AppTestSupport.EMAIL;
import static com.dorvario.espotoquiz.AppTestSupport.PASSWORD;
import static com.dorvario.espotoquiz.AppTestSupport.answerPrivacyPolicy;
import static com.dorvario.espotoquiz.AppTestSupport.launch;
import static com.dorvario.espotoquiz.AppTestSupport.nextStartedActivity;
import static com.dorvario.espotoquiz.AppTestSupport.shownDialog;
import static com.dorvario.espotoquiz.AppTestSupport.startApp;
import static com.dorvario.espotoquiz.AppTestSupport.startAppWith;
import static com.dorvario.espotoquiz.AppTestSupport.visibleText;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dorvario.espotoquiz.preferences.SettingsPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import quizserver.QuizServer;

/**
 * The start without a login, the login from there, and the start with an account QR link. The
 * app's state lives as long as the JVM, like a process, so the order is fixed: the refusal runs
 * before the acceptance is stored, and the starts that need no stored login run before the login.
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

    /**
     * An explicit intent to Splash with no data, for a start without an account link.
     */
    private static Intent splash() {
        return new Intent(RuntimeEnvironment.getApplication(), Splash.class);
    }

    /** A link to the event with an account code: the base64 of the account's login text. */
    private static Intent accountLink(String login) {
        // The account code is the Base64 of the login text's UTF-8 bytes, added as the link's last
        // path segment.
        String code = Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8));
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://quiz.example/e/7/d/" + code));
    }

    private static Intent next() throws InterruptedException {
        // The one-element array lets the lambda keep the intent it polled; waitFor returns once a
        // started activity has been recorded.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void bAcceptedPolicyWithoutLoginLeadsThroughTheMainScreenToTheLogin() throws Exception {
        // startApp returns the intent Splash started, which after the acceptance is the main
        // screen.
        Intent main = startApp();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        launch(main);
        Intent[] login = new Intent[1];
        // With no stored login, the main screen itself goes on to the login screen.
        waitFor(() -> (login[0] = nextStartedActivity()) != null);
        assertEquals(EasyLogin.class.getName(), login[0].getComponent().getClassName());
    }

    @Test
    public void aRefusedPolicyFinishesTheApp() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The privacy policy dialog must be up before the answer is given.
        waitFor(() -> shownDialog() != null);
        answerPrivacyPolicy(false);
        waitFor(splash::isFinishing);
        // After a refusal the app starts no further screen.
        assertNull(nextStartedActivity());
    }

    @Test
    public void cAnUnknownAccountCodeGoesOnToTheLogin() throws Exception {
        // A code for a login the server does not know still opens the main screen, which then
        // sends the user to the login with nothing stored.
        Intent main = startAppWith(accountLink("nobody@team.example_autoLogin_n0b"));
        launch(main);
        assertEquals(EasyLogin.class.getName(), next().getComponent().getClassName());
        assertFalse(SettingsPreference.isLoggedIn());
    }

    @Test
    public void dAWrongPasswordMarksTheFieldAndTheRightOneLeadsOnToTheEventSelection() throws Exception {
        // A plain Splash start; the main screen it leads to starts the login, whose intent is kept
        // to hand its result back.
        ActivityController<MainActivity> main = launch(startAppWith(splash()));
        Intent loginIntent = next();
        // The login screen covers the main screen, which gets its result when it comes back.
        main.pause();
        EasyLogin login = AppTestSupport.<EasyLogin>launch(loginIntent).get();
        TextView password = login.findViewById(R.id.login_pw);
        ((TextView) login.findViewById(R.id.login_email)).setText(EMAIL);

        // A wrong password puts the server's error key on the field, keeps the login screen open
        // and stores no login.
        password.setText("wrong");
        login.findViewById(R.id.login_login).performClick();
        waitFor(() -> password.getError() != null);
        assertEquals("wrong_password", password.getError().toString());
        assertFalse(SettingsPreference.isLoggedIn());
        assertFalse(login.isFinishing());

        password.setText(PASSWORD);
        login.findViewById(R.id.login_login).performClick();
        waitFor(login::isFinishing);
        assertNull(password.getError());
        // A successful login stores a 32-character token before the screen finishes with
        // RESULT_OK.
        assertEquals(32, SettingsPreference.getToken().length());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The two activities are driven separately, so the login's result is handed to the main
        // screen by hand before it resumes and starts the event selection.
        shadowOf(main.get()).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        main.resume();
        assertEquals(EasyEventSelection.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void eAnAccountCodeLogsInAndReachesTheMainScreen() throws Exception {
        // A code for a known login logs in without the login screen and opens the main screen with
        // the event's briefing.
        MainActivity main = AppTestSupport.<MainActivity>launch(startAppWith(accountLink("blue@team.example_autoLogin_b1u"))).get();
        waitFor(() -> main.findViewById(R.id.briefing_event_name) != null);
        assertEquals("12", SettingsPreference.getPlayerID()); // blue's account in the stand-in's data
        // The account link alone leaves a stored login behind.
        assertTrue(SettingsPreference.isLoggedIn());
        assertTrue(visibleText(main.findViewById(R.id.fragment_container)).contains("Harbour Quiz"));
    }
}
