/*
 * Tests the settings screen on the main screen from MainScreenWithPhotoPrompt; @Before leaves the
 * camera prompt and opens settings from the menu. One test changes the volume, vibration and sound
 * switch, leaves and reopens settings, and checks each value. It also checks that a visit with
 * sound off keeps the volume. The other test picks German from the language list and follows the
 * restart through Splash to a new main screen, whose texts must then be German. Small helpers read
 * a switch, the volume label and the text of a view on any activity.
 */
package com.dorvario.espotoquiz;

import static com.dorvario.espotoquiz.AppTestSupport.launch;
import static com.dorvario.espotoquiz.AppTestSupport.nextStartedActivity;
import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen, after the user left the first start's camera without a picture. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends MainScreenWithPhotoPrompt {

    @Before
    public void openSettings() throws InterruptedException {
        leaveCameraApp();
        main.findViewById(R.id.menu_title_settings).performClick();
        run(500);
    }

    /**
     * Reads the state through Checkable, so the check works for whatever checkable widget the
     * layout uses.
     */
    private boolean on(int id) {
        return ((Checkable) shown(id)).isChecked();
    }

    private String volume() {
        return ((TextView) shown(R.id.settings_sound_volume)).getText().toString();
    }

    /**
     * Back leaves settings and the menu reopens them, so the checks that follow read what the
     * reopened screen shows, not the views just edited.
     */
    private void leaveAndReturn() throws InterruptedException {
        main.onBackPressed();
        run(500);
        main.findViewById(R.id.menu_title_settings).performClick();
        run(500);
    }

    /**
     * Static and taking an activity, because the German checks read the restarted MainActivity,
     * not the inherited main.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void soundVibrationAndVolumeAreKeptAlsoAfterAVisitWithSoundOff() throws InterruptedException {
        ((SeekBar) shown(R.id.settings_sound_volume_bar)).setProgress(30);
        shown(R.id.settings_vibration_switch).performClick();
        leaveAndReturn();
        assertEquals("30", volume());
        assertFalse(on(R.id.settings_vibration_switch));

        shown(R.id.settings_sound_switch).performClick();
        leaveAndReturn();
        // With sound off, the volume row is hidden as GONE, not just invisible.
        assertFalse(on(R.id.settings_sound_switch));
        assertEquals(View.GONE, shown(R.id.settings_sound_volume_view).getVisibility());
        // A further visit with sound still off must not lose the volume: once sound is on again,
        // the label still reads 30.
        leaveAndReturn();
        shown(R.id.settings_sound_switch).performClick();
        assertEquals("30", volume());
        leaveAndReturn();
        assertTrue(on(R.id.settings_sound_switch));
        assertEquals("30", volume());
        assertFalse(on(R.id.settings_vibration_switch));
    }

    @Test
    public void choosingDeutschRestartsTheAppAndItsMainScreenIsGerman() throws Exception {
        // Drains the intents recorded so far, so the next nextStartedActivity after the language
        // choice is the restart.
        while (nextStartedActivity() != null) {
            // only the screens the restart starts are followed
        }
        shown(R.id.settings_language).performClick();
        run(300);
        ListView languages = prompt().getListView();
        // Finds the "Deutsch" row by the adapter's item text and clicks it the way the list would;
        // the other rows are left untouched.
        for (int i = 0; i < languages.getCount(); i++) {
            if (languages.getAdapter().getItem(i).toString().equals("Deutsch")) {
                languages.performItemClick(languages.getChildAt(i), i, languages.getItemIdAtPosition(i));
            }
        }
        run(500);
        // Choosing a language finishes the current screen and starts Splash again.
        assertTrue(main.isFinishing());
        Intent restart = nextStartedActivity();
        assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
        // The old screen is torn down before the restart is launched, and controller then holds
        // the new main screen.
        controller.pause().stop().destroy();
        launch(restart);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled; Splash goes on to start
        // the main screen.
        waitFor(() -> (next[0] = nextStartedActivity()) != null);
        controller = launch(next[0]);
        MainActivity restarted = controller.get();
        waitFor(() -> restarted.findViewById(R.id.briefing_event_name) != null);

        assertEquals("Zu den Aufgaben", text(restarted, R.id.button_quests));
        assertEquals("Einstellungen", text(restarted, R.id.menu_title_settings));
        // The photo prompt comes back after the restart, now in German.
        assertEquals("Mach ein Foto von deinem Team.", message());
    }
}
