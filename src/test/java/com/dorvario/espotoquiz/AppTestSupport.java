package com.dorvario.espotoquiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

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
        // Each step advances the looper 50 ms but sleeps only 10 ms, e.g. run(3000) is 60 steps: 3
        // s of looper time and about 0.6 s of real sleep. The time rounds up to whole steps
        // (run(120) is 150 ms), and zero or less runs nothing.
        for (long i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep lets worker threads post their results back to the main looper.
            Thread.sleep(10);
        }
    }

    /** Runs until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 steps of run(50) give 20 s of looper time, about 4 s of real sleep. The condition is
        // checked before each step, so one that already holds returns without letting time pass.
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            run(50);
        }
        throw new AssertionError("condition not met in time");
    }

    /**
     * Takes the next intent started in the application off the queue, or null when none is left;
     * each intent is returned once.
     */
    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the screen the intent names. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> ActivityController<A> launch(Intent intent) throws ClassNotFoundException {
        // The intent must name its component explicitly; the class is loaded by that name and cast
        // unchecked to A.
        Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static Dialog shownDialog() {
        // Only the latest created dialog is looked at; if it is dismissed, the result is null even
        // while an older dialog still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Ticks the privacy policy's checkbox and presses OK, or presses its cancel button. */
    public static void answerPrivacyPolicy(boolean accept) throws InterruptedException {
        run(300);
        // The latest dialog must be the privacy policy's AlertDialog; when none shows, this is
        // null and the next line throws.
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
        return startAppWith(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
    }

    /**
     * Starts Splash with the intent, accepts the privacy policy if it asks (once per process), and
     * returns the next screen's intent.
     */
    public static Intent startAppWith(Intent splash) throws InterruptedException {
        addSoundMediaInfo(); // missed operator calls pop up with a sound
        Robolectric.buildActivity(Splash.class, splash).setup();
        Intent[] next = new Intent[1];
        // The lambda stores the intent as a side effect, hence the one-element array. When a
        // dialog shows first, the || stops before nextStartedActivity, so no intent is consumed
        // and next[0] stays null.
        waitFor(() -> shownDialog() != null || (next[0] = nextStartedActivity()) != null);
        if (next[0] == null) {
            answerPrivacyPolicy(true);
            waitFor(() -> (next[0] = nextStartedActivity()) != null);
        }
        // Never null: each waitFor either saw an intent or threw.
        return next[0];
    }

    /** Logs in on the login screen as a player would. */
    public static void logIn() throws InterruptedException {
        addSoundMediaInfo(); // from the login on, operator calls pop up with a sound
        EasyLogin login = Robolectric.buildActivity(EasyLogin.class).setup().get();
        ((TextView) login.findViewById(R.id.login_email)).setText(EMAIL);
        ((TextView) login.findViewById(R.id.login_pw)).setText(PASSWORD);
        login.findViewById(R.id.login_login).performClick();
        // The login screen finishes after a successful login; otherwise this fails after 20 s.
        waitFor(login::isFinishing);
    }

    /** Continues with the player's main event on the event selection screen. */
    public static EasyEventSelection chooseMainEvent() throws InterruptedException {
        EasyEventSelection selection = Robolectric.buildActivity(EasyEventSelection.class).setup().get();
        selection.findViewById(R.id.event_continue).performClick();
        waitFor(selection::isFinishing);
        // Drops the intent the selection screen started, so later checks see only what follows.
        nextStartedActivity();
        return selection;
    }

    /** Starts the app with a stored login and event and waits for the main screen's briefing. */
    public static ActivityController<MainActivity> openMainScreen() throws Exception {
        // Expects the stored login and event to take Splash straight to MainActivity; any other
        // screen fails the cast in main.get().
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
        // An invisible or gone view hides its whole subtree, even children marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields extend TextView, so their texts are included too; empty texts
        // add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * Depth-first in child order, the view itself first; null when no view of the type is in the
     * tree.
     */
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

    // ------------------------------------------------------------------ the device's part

    /**
     * Plays what a phone has: media info for the app's raw sounds, shared storage mounted with
     * Pictures inside the storage root the app's FileProvider shares, and a Wi-Fi connection.
     */
    public static void playDevice() throws IOException {
        addSoundMediaInfo();
        // Each call makes a new temporary directory, so each test's device has storage of its own.
        // Root and Pictures are the same directory.
        java.nio.file.Path storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setOnline(true);
    }

    /** The device's part for sounds: media info for the app's raw sounds, so MediaPlayer.create gives a player. */
    public static void addSoundMediaInfo() {
        // Duration 500 ms and no preparation delay; a raw sound not listed here gets no media
        // info.
        for (int sound : new int[] {R.raw.message, R.raw.right_answer, R.raw.try_again, R.raw.final_fail}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + RuntimeEnvironment.getApplication().getPackageName() + "/" + sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
    }

    /** Wi-Fi on or off, as the system broadcasts it. */
    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The new state is set before the broadcast, so receivers that read the active network see
        // it.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The user grants the storage permission if the screen asks for it, the camera app takes a
     * small JPEG or MP4 (by the asked file's kind) into the file the app shares, and the user
     * submits it; the screen that started the camera is paused meanwhile and gets the result back.
     */
    public static void takeWithCameraApp(ActivityController<? extends Activity> controller) throws Exception {
        Activity screen = controller.get();
        ShadowActivity shadow = shadowOf(screen);
        run(300);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        if (asked != null) {
            // Permissions are granted to the application first, then the screen gets the result
            // directly, one PERMISSION_GRANTED per requested permission.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            run(300);
        }
        // Read after the permission result, which may be what starts the camera. Null here if
        // nothing was started for a result, and the launch below throws.
        ShadowActivity.IntentForResult toCamera = shadow.getNextStartedActivityForResult();
        // Paused and stopped while the camera is in front, as when another app covers it;
        // restarted and resumed at the end.
        controller.pause().stop();
        Activity camera = launch(toCamera.intent).get();
        // The camera screen passes on a capture request whose EXTRA_OUTPUT is the file the app
        // shares; the content goes there.
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = camera.getContentResolver().openOutputStream(output)) {
            // A video request gets these fixed bytes; an image request gets a 64×48 JPEG.
            if (MediaStore.ACTION_VIDEO_CAPTURE.equals(capture.intent.getAction())) {
                out.write(new byte[] {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1'});
            } else {
                // RGB without alpha, which ImageIO's JPEG writer accepts.
                BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
                picture.getGraphics().fillRect(8, 8, 32, 24);
                ImageIO.write(picture, "jpg", out);
            }
        }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult toSubmit = shadowOf(camera).getNextStartedActivityForResult();
        // The submit screen is optional; when started, its result code and intent go back to the
        // camera screen.
        if (toSubmit != null) {
            Activity submit = launch(toSubmit.intent).get();
            submit.findViewById(com.dorvario.camera.R.id.submitDone).performClick();
            shadowOf(camera).receiveResult(toSubmit.intent, shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());
        }
        // The screen gets whatever the camera screen set, including a cancel.
        shadow.receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        controller.restart().resume();
        run(500);
    }

    /** Shows the scanner the screen has just opened a code, as its camera would, and returns to the screen with the scan. */
    public static void scanCode(ActivityController<? extends Activity> screen, String code) throws InterruptedException {
        // The screen must have just started the scanner for a result; otherwise request is null
        // and this throws.
        ShadowActivity.IntentForResult request = shadowOf(screen.get()).getNextStartedActivityForResult();
        // Drops one started intent from the application's queue, so later null checks see only
        // what follows the scan.
        nextStartedActivity();
        screen.pause();
        ActivityController<ARActivity> scanner = Robolectric.buildActivity(ARActivity.class, request.intent).setup();
        VDARSDKController.codeInCameraFrame(code);
        waitFor(scanner.get()::isFinishing);
        scanner.pause();
        // The result arrives before resume, in the same order Android delivers onActivityResult
        // and onResume.
        shadowOf(screen.get()).receiveResult(request.intent, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
        screen.resume();
        // The scanner ends only after the screen is back.
        scanner.stop().destroy();
    }

    /** Whether a dialog on screen shows the text (not only the latest one). */
    public static boolean dialogShows(String text) {
        return dialogWith(text) != null;
    }

    /** The dialog on screen that shows the text, or null. */
    public static Dialog dialogWith(String text) {
        // Checks every shown dialog, not only the latest; dismissed ones are skipped, and the
        // first match in show order wins.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && visibleText(d.getWindow().getDecorView()).contains(text)).findFirst().orElse(null);
    }

    /** The device loses its network: the server can't be reached and the connection is reported down. */
    public static void loseNetwork(QuizServer server) {
        // The server stops before the broadcast, so any request the broadcast triggers can't reach
        // it.
        server.stop();
        setOnline(false);
    }
}
