/*
 * Provides shared activity behaviour: a one-time alert after the selected event changes, a
 * branding update, deletion of stored chat messages for the current event, and a timed demo banner
 * and dialog. The demo logic depends on call order. updateLastAppStart records the start time and
 * arms the dialog, and every onResume then runs updateDemoBrandVisibility. That method hides the
 * banner until DEMO_DIALOG_DELAY has passed since the recorded start, and reschedules itself for
 * the remaining time. After the delay it shows the banner and, once per start, the dialog. The
 * start time and the dialog flag are static, so every activity of this type in the process shares
 * them.
 */
package com.dorvario.espotoquiz;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.dorvario.core.callbacks.Callback;
import com.dorvario.espotoquiz.controller.UpdateBrandingController;
import com.dorvario.espotoquiz.database.ChatDBHelper;
import com.dorvario.espotoquiz.exceptions.UseCaseControllerException;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.system.DorvarioDialog;

public abstract class AbstractBackgroundActivity extends AbstractBaseActivity {

    private static final String LOG_TAG = AbstractBackgroundActivity.class.getSimpleName();

    /**
     * Looked up again on every visibility update; it stays null for layouts without demo_brand,
     * and getDemoBrand then returns null.
     */
    private View demoBrand;

    /**
     * Zero means updateLastAppStart has not yet run in this process, and updateDemoBrandVisibility
     * then leaves the banner untouched.
     */
    private static long lastAppStart = 0;
    /**
     * Armed by updateLastAppStart and cleared only when the dialog is actually shown, so at most
     * one activity shows it per recorded start.
     */
    private static boolean shouldShowDemoDialog = false;

    @Override
    protected void onResume() {
        super.onResume();

        updateDemoBrandVisibility();
    }

    protected void showEventChangedNotification() {
        // Clearing the flag right after the alert makes it appear once per event change; the alert
        // goes to the application's current activity rather than necessarily to this one.
        if (EventPreference.INSTANCE.isNewSelectedEvent(this)) {
            DorvarioDialog.showAlertOkay(DorvarioQuizApplication.getCurrentActivity(), getString(R.string.event_changed), "");
            EventPreference.INSTANCE.setNewSelectedEvent(this, false);
        }
    }

    protected void setBranding(Callback onCompleted) {
        UpdateBrandingController controller = new UpdateBrandingController(this, R.drawable.back_default, R.drawable.footer, onCompleted);
        try {
            controller.execute();
        } catch (UseCaseControllerException e) {
            // A controller failure is only logged and not rethrown.
            Log.e(LOG_TAG, "", e);
        }
    }

    protected void clearChatMessages(boolean deleteForInteraction) {
        ChatDBHelper chatDBHelper = null;
        SQLiteDatabase db = null;
        // delete chat messages
        try {
            chatDBHelper = new ChatDBHelper(this);
            db = chatDBHelper.getWritableDatabase();

            // A non-numeric event id or a missing event response throws here; the catch below logs
            // it, and nothing is deleted.
            Integer eventID = Integer.parseInt(EventPreference.INSTANCE.getEventResponse(this).getEventId());
            long timeStamp = EventPreference.INSTANCE.getEventResponse(this).getLastEventResetTimestamp();
            if (deleteForInteraction) {
                chatDBHelper.deleteChatMessages(db, eventID, timeStamp);
            } else {
                chatDBHelper.deleteChatMessagesByEvent(db, eventID);
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
            if (chatDBHelper != null) {
                chatDBHelper.close();
            }
        }
    }

    protected void updateLastAppStart() {
        // elapsedRealtime counts from boot and ignores wall-clock changes, so the difference
        // computed later is not distorted by the user changing the time.
        lastAppStart = SystemClock.elapsedRealtime();
        shouldShowDemoDialog = true;
    }

    protected static long getLastAppStart(){
        return lastAppStart;
    }

    protected View getDemoBrand() {
        return demoBrand;
    }

    protected void updateDemoBrandVisibility() {
        demoBrand = findViewById(R.id.demo_brand);
        if (demoBrand != null) {
            if (lastAppStart == 0) {
                return;
            }

            // When the preference disables the demo dialog, the method returns before hiding
            // anything, so the banner keeps its layout visibility.
            if(!EventPreference.INSTANCE.shouldShowDemoDialog(this)) {
                return;
            }

            demoBrand.setVisibility(View.GONE);

            long currentStamp = SystemClock.elapsedRealtime();
            long diff = currentStamp - lastAppStart;
            // Worked example: with a delay of 300000 ms and 120000 ms elapsed, diff is 120000 and
            // the recheck is scheduled 180000 ms later.
            long showDemoDialogIn = Constants.DEMO_DIALOG_DELAY - diff;

            if (diff < Constants.DEMO_DIALOG_DELAY) { // 5 minutes
                Log.d(LOG_TAG, "--lastAppStart: " + lastAppStart);
                Log.d(LOG_TAG, "--currentStamp: " + currentStamp);
                Log.d(LOG_TAG, "--diff: " + diff);
                Log.d(LOG_TAG, "--Show demo dialog in: " + showDemoDialogIn);

                // Each call inside the window posts another recheck on the UI thread; when it
                // fires, diff has reached the delay and the else branch runs.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateDemoBrandVisibility();
                    }
                }, showDemoDialogIn);

            } else {
                demoBrand.setVisibility(View.VISIBLE);

                if (shouldShowDemoDialog) {
                    showDemoDialog();
                }
            }
        }
    }

    private void showDemoDialog() {
        // If the activity is not resumed, the flag stays set, so a later pass through the else
        // branch tries again.
        if(isActivityResumed()) {
            shouldShowDemoDialog = false;
            DorvarioDialog.showAlertOkay(this, getString(R.string.demo_mode_message), getString(R.string.demo_mode_title));
        }
    }
}
