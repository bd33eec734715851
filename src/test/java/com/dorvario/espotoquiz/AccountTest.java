/*
 * Drives the account screens of the quiz app against a QuizServer started fresh for each test:
 * password reset, playing without an account, registering, and signing out. The tests press real
 * views and dialog buttons, then wait until the expected dialog text, a finishing screen or a
 * started activity appears, and compare the server's list of received HTTP calls. Shared helpers
 * in AppTestSupport find dialogs, read visible text, run the main looper and launch intents.
 */
package com.dorvario.espotoquiz;

import static com.dorvario.espotoquiz.AppTestSupport.EMAIL;
import static com.dorvario.espotoquiz.AppTestSupport.chooseMainEvent;
import static com.dorvario.espotoquiz.AppTestSupport.dialogWith;
import static com.dorvario.espotoquiz.AppTestSupport.first;
import static com.dorvario.espotoquiz.AppTestSupport.logIn;
import static com.dorvario.espotoquiz.AppTestSupport.nextStartedActivity;
import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.shownDialog;
import static com.dorvario.espotoquiz.AppTestSupport.startAppWith;
import static com.dorvario.espotoquiz.AppTestSupport.visibleText;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvario.espotoquiz.preferences.SettingsPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import quizserver.QuizServer;

/** The account jobs on the login screen, and signing out on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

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
     * A login screen that has gone through create, start and resume, so its views and click
     * handlers are ready.
     */
    private static EasyLogin loginScreen() {
        return Robolectric.buildActivity(EasyLogin.class).setup().get();
    }

    /**
     * Returns an empty string when no dialog is shown, so waitFor can poll this without a null
     * check.
     */
    private static String dialogText() {
        return shownDialog() == null ? "" : visibleText(shownDialog().getWindow().getDecorView());
    }

    /** Types the text into the shown dialog's field, if any, and presses its button. */
    private static void answer(String text, int button) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) shownDialog();
        // A null text leaves the dialog's field alone, for dialogs that only need a button press.
        if (text != null) {
            first(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        }
        dialog.getButton(button).performClick();
        // Lets the main looper run after the click so the dialog's action starts before the next
        // step.
        run(300);
    }

    @Test
    public void forgotPasswordRefusesAnEmptyAddressAndSendsTheMailToASeededOne() throws InterruptedException {
        EasyLogin login = loginScreen();
        login.findViewById(R.id.login_pw_forgotten).performClick();
        answer("", DialogInterface.BUTTON_POSITIVE);
        // An empty address is not stopped on the screen: it goes to the server, which answers
        // user_not_found.
        waitFor(() -> dialogText().contains("user_not_found"));

        login.findViewById(R.id.login_pw_forgotten).performClick();
        answer(EMAIL, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().contains(login.getString(R.string.forgot_pw_answer)));
        // Both attempts hit the reset endpoint once each, the empty one included.
        assertEquals(List.of("appuser/requestpasswordreset", "appuser/requestpasswordreset"), server.httpReceived());
    }

    @Test
    public void playingWithoutAccountCreatesATestAccountAndLogsIn() throws InterruptedException {
        EasyLogin login = loginScreen();
        login.findViewById(R.id.login_without_login).performClick();
        answer("Night Owls", DialogInterface.BUTTON_POSITIVE);
        // The login screen finishes once the new test account has logged in.
        waitFor(login::isFinishing);
        // The team name first registers an account, then logs in with it, in that order.
        assertEquals(List.of("appuser/register", "appuser/login"), server.httpReceived());
        assertEquals(32, SettingsPreference.getToken().length());
        // After playing without an account, the login token and the test token are the same value.
        assertEquals(SettingsPreference.getToken(), SettingsPreference.getTestToken());
    }

    @Test
    public void registeringAsksForTheTermsThenCreatesTheAccountAndHandsTheAddressToTheLogin() throws Exception {
        EasyLogin login = loginScreen();
        login.findViewById(R.id.login_register).performClick();
        // Robolectric does not start the next activity by itself, so the register intent is taken
        // and launched here.
        Intent registerIntent = nextStartedActivity();
        Register register = AppTestSupport.<Register>launch(registerIntent).get();
        ((TextView) register.findViewById(R.id.register_username)).setText("Night Owls");
        ((TextView) register.findViewById(R.id.register_email)).setText("owls@team.example");
        ((TextView) register.findViewById(R.id.register_pw)).setText("owlpass");
        ((TextView) register.findViewById(R.id.register_pw_confirm)).setText("owlpass");

        register.findViewById(R.id.register_register).performClick();
        // The first press, with the terms boxes unchecked, only opens the dialog asking to accept
        // them.
        assertTrue(dialogText().contains(register.getString(R.string.register_accept_agb)));
        answer(null, DialogInterface.BUTTON_POSITIVE);

        ((CompoundButton) register.findViewById(R.id.register_checkAGB)).setChecked(true);
        ((CompoundButton) register.findViewById(R.id.register_checkPP)).setChecked(true);
        register.findViewById(R.id.register_register).performClick();
        // Waits for the success message that the server's answer brings up.
        waitFor(() -> dialogText().contains(register.getString(R.string.register_msg_ok)));
        answer(null, DialogInterface.BUTTON_POSITIVE);
        // A second positive press answers the dialog that follows the success message.
        answer(null, DialogInterface.BUTTON_POSITIVE);
        waitFor(register::isFinishing);
        // Robolectric does not deliver activity results, so the register screen's result is handed
        // to the login screen by hand.
        shadowOf(login).receiveResult(registerIntent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        TextView email = login.findViewById(R.id.login_email);
        // The login field now holds the address typed while registering.
        assertEquals("owls@team.example", email.getText().toString());

        // The new account logs in.
        ((TextView) login.findViewById(R.id.login_pw)).setText("owlpass");
        login.findViewById(R.id.login_login).performClick();
        waitFor(login::isFinishing);
    }

    @Test
    public void signingOutClearsTheTokenAndOpensTheLogin() throws Exception {
        logIn();
        // A main event must be chosen, or the main screen would not reach the briefing view.
        chooseMainEvent();
        MainActivity main = AppTestSupport.<MainActivity>launch(startAppWith(new Intent(RuntimeEnvironment.getApplication(), Splash.class))).get();
        // The briefing view appearing shows that the main screen has finished loading.
        waitFor(() -> main.findViewById(R.id.briefing_event_name) != null);
        // Kept so the test can show that signing out replaces it.
        String token = SettingsPreference.getToken();

        main.findViewById(R.id.menu_title_signout).performClick();
        run(300);
        // The team's missed operator calls may pop up over it.
        ((AlertDialog) dialogWith(main.getString(R.string.dialog_sign_out_message))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(300);
        // Only the login's token is checked: a test token left by playing without account stays.
        assertNotEquals(token, SettingsPreference.getToken());
        // Signing out starts the login screen next.
        assertEquals(EasyLogin.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
