package com.dorvario.espotoquiz;

import static com.dorvario.espotoquiz.AppTestSupport.chooseMainEvent;
import static com.dorvario.espotoquiz.AppTestSupport.first;
import static com.dorvario.espotoquiz.AppTestSupport.logIn;
import static com.dorvario.espotoquiz.AppTestSupport.openMainScreen;
import static com.dorvario.espotoquiz.AppTestSupport.playDevice;
import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvario.espotoquiz.enums.FragmentEnum;
import com.dorvario.espotoquiz.system.FragmentsUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import quizserver.QuizServer;

/**
 * The red team's main screen after the first start, which asks for a team photo; the user has
 * pressed Next. The app's file provider keeps the storage it saw first in the process, and each
 * test's device has a new one: so at most one test in a class takes a picture.
 */
public abstract class MainScreenWithPhotoPrompt {

    protected static final int RED_TEAM = 3;
    /**
     * The team number in the path equals RED_TEAM.
     */
    protected static final String TEAM_PHOTO = "team/3/team_photo_e_7_p_11.jpg";

    protected QuizServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void openMainScreenAndFollowThePhotoPrompt() throws Exception {
        server = QuizServer.start();
        playDevice();
        logIn();
        chooseMainEvent();
        controller = openMainScreen();
        main = controller.get();
        // The photo prompt comes after the main screen has loaded; the app's message text is
        // checked exactly.
        waitFor(() -> prompt() != null);
        assertEquals("Take a photo of your team.", message());
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The screen ends, so the next test's screen can take the app's fragments. */
    @After
    public void stopServer() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /** A view of the screen shown now; the one left may still be fading out. */
    protected View shown(int id) {
        // Only the container's current fragment is searched, so a view with the same id in a
        // fragment still fading out is not found. It throws when the container holds no fragment
        // or the fragment has no view.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView().findViewById(id);
    }

    /**
     * The app's prompt on top; one made later but not shown may be the latest, and the team's
     * operator calls may pop up beside it.
     */
    protected static AlertDialog prompt() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest first, skipping dismissed dialogs and any that isn't an AlertDialog; the latest
        // dialog alone may be one not shown yet.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i) instanceof AlertDialog) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    protected static String message() {
        // Throws when no prompt shows.
        return shadowOf(prompt()).getMessage().toString();
    }

    protected static void press(int button) throws InterruptedException {
        prompt().getButton(button).performClick();
        // Time for what the button starts to take effect.
        run(300);
    }

    /** The user allows storage and leaves the camera app without a picture. */
    protected void leaveCameraApp() throws InterruptedException {
        ShadowActivity shadow = shadowOf(main);
        // Only the storage permission is granted. The screen must have asked for a permission
        // before, or the next line throws.
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        main.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        run(300);
        ShadowActivity.IntentForResult toCamera = shadow.getNextStartedActivityForResult();
        controller.pause().stop();
        // The cancel, with no data, arrives while the screen is stopped, as it would from a camera
        // app in front.
        shadow.receiveResult(toCamera.intent, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        run(500);
    }

    /** The user leaves the camera app without a picture, opens the profile and taps one of its buttons. */
    protected void openProfileAndTap(int button) throws InterruptedException {
        leaveCameraApp();
        main.findViewById(R.id.menu_title_profile).performClick();
        run(500);
        main.findViewById(button).performClick();
    }

    protected void nameTeamAndFinish(String name) throws InterruptedException {
        // Only valid while the image cropper is the current screen.
        assertEquals(FragmentEnum.IMAGE_CROPPER, FragmentsUtil.getCurrentFragmentEnum());
        ((TextView) main.findViewById(R.id.crop_edit_text)).setText(name);
        main.findViewById(R.id.crop_done).performClick();
        run(500);
    }

    protected static void enterParticipant(String name, int button) throws InterruptedException {
        // Fills in the first text field of the prompt on top.
        first(prompt().getWindow().getDecorView(), EditText.class).setText(name);
        press(button);
    }
}
