package com.dorvario.espotoquiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvario.vidinoti.ARActivity;
import com.vidinoti.android.vdarsdk.VDARSDKController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import quizserver.QuizServer;

/**
 * Drives the app under Robolectric as its host would: lets time pass, follows started screens,
 * answers dialogs, reads what a screen shows.
 */
public final class AppTestSupport {

    public static final String EMAIL = "red@team.example";
    public static final String PASSWORD = "quizpass";

    private AppTestSupport() {
    }

    /** Lets the main looper and the app's worker threads run for about the given time. */
    public static void run(long millis) throws InterruptedException {
        for (long i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            run(50);
        }
        throw new AssertionError("condition not met in time");
    }

    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the screen the intent names. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> ActivityController<A> launch(Intent intent) throws ClassNotFoundException {
        Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Ticks the privacy policy's checkbox and presses OK, or presses its cancel button. */
    public static void answerPrivacyPolicy(boolean accept) throws InterruptedException {
        run(300);
        AlertDialog dialog = (AlertDialog) shownDialog();
        if (accept) {
            first(dialog.getWindow().getDecorView(), CheckBox.class).setChecked(true);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
    }

    /** Starts the app at its launcher screen, accepts the privacy policy, and returns the next screen's intent. */
    public static Intent startApp() throws InterruptedException {
        Robolectric.buildActivity(Splash.class).setup();
        waitFor(() -> shownDialog() != null);
        answerPrivacyPolicy(true);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in on the login screen as a player would. */
    public static void logIn() throws InterruptedException {
        EasyLogin login = Robolectric.buildActivity(EasyLogin.class).setup().get();
        ((TextView) login.findViewById(R.id.login_email)).setText(EMAIL);
        ((TextView) login.findViewById(R.id.login_pw)).setText(PASSWORD);
        login.findViewById(R.id.login_login).performClick();
        waitFor(login::isFinishing);
    }

    /** Continues with the player's main event on the event selection screen. */
    public static EasyEventSelection chooseMainEvent() throws InterruptedException {
        EasyEventSelection selection = Robolectric.buildActivity(EasyEventSelection.class).setup().get();
        selection.findViewById(R.id.event_continue).performClick();
        waitFor(selection::isFinishing);
        nextStartedActivity();
        return selection;
    }

    /** Starts the app with a stored login and event and waits for the main screen's briefing. */
    public static ActivityController<MainActivity> openMainScreen() throws Exception {
        ActivityController<MainActivity> main = launch(startApp());
        waitFor(() -> main.get().findViewById(R.id.briefing_event_name) != null);
        return main;
    }

    /** The visible texts of a view tree, one per line. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    public static <V extends View> V first(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shows the scanner the screen has just opened a code, as its camera would, and returns to the screen with the scan. */
    public static void scanCode(ActivityController<? extends Activity> screen, String code) throws InterruptedException {
        ShadowActivity.IntentForResult request = shadowOf(screen.get()).getNextStartedActivityForResult();
        nextStartedActivity();
        screen.pause();
        ActivityController<ARActivity> scanner = Robolectric.buildActivity(ARActivity.class, request.intent).setup();
        VDARSDKController.codeInCameraFrame(code);
        waitFor(scanner.get()::isFinishing);
        scanner.pause();
        shadowOf(screen.get()).receiveResult(request.intent, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
        screen.resume();
        scanner.stop().destroy();
    }

    /** Whether a dialog on screen shows the text (not only the latest one). */
    public static boolean dialogShows(String text) {
        return ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && visibleText(d.getWindow().getDecorView()).contains(text));
    }

    /** The device loses its network: the server can't be reached and the connection is reported down. */
    public static void loseNetwork(QuizServer server) {
        server.stop();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
