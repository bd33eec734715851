/*
 * Decides when to show the event's thank-you (finish) text and shows it as a WebViewDialog on the
 * current activity. checkIfFinishTextShouldShow checks event and waypoint state, showFinishText
 * adds a show-once guard kept in EventPreference, and showFinishTextNow does the display. The
 * show-once flag is set only when the dialog's OK button runs the callback.
 */
package com.dorvario.espotoquiz.system;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.utils.StringHelper;
import com.dorvario.espotoquiz.AbstractBaseActivity;
import com.dorvario.espotoquiz.DorvarioQuizApplication;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.QuizListPreference;
import com.dorvario.espotoquiz.views.WebViewDialog;
import com.dorvario.webview.DorvarioWebView;

public class DialogUtil {
    private static final String LOG_TAG = DialogUtil.class.getSimpleName();

    /**
     * Shows the text when the event has ended. Otherwise it shows it only when editing is
     * finished, at least one waypoint exists and none is active, so with zero waypoints nothing is
     * shown.
     */
    public static void checkIfFinishTextShouldShow(Context context) {
        if (EventPreference.INSTANCE.eventEnded(context)) {
            showFinishText(context);
        } else {
            boolean finishedEditing = EventPreference.INSTANCE
                    .isFinishedEditing();
            final boolean hasActiveWaypoints = QuizListPreference.INSTANCE
                    .hasActiveWaypoints();
            if (finishedEditing
                    && QuizListPreference.INSTANCE.getAllWaypointListCount() > 0
                    && !hasActiveWaypoints) {
                showFinishText(context);
            }
        }

    }

    /**
     * Hier wird die hinterlegte Dankesnachricht (FinishText) angezeigt
     */
    private static void showFinishText(final Context context) {
        if (context == null) {
            return;
        }
        boolean finishTextAlreadyDisplayed = EventPreference.INSTANCE
                .hasFinishTextDisplayed(context);

        // The displayed flag is set only from the OK callback. If no dialog appears (activity not
        // resumed, empty text) or OK is never pressed, a later check tries again.
        if (!finishTextAlreadyDisplayed) {
            showFinishTextNow(context, new Callback() {
                @Override
                public void call() {
                    EventPreference.INSTANCE.setFinishTextDisplayed(context, true);
                }
            });
        }
    }

    /**
     * Hier wird die hinterlegte Dankesnachricht (FinishText) angezeigt
     */
    public static void showFinishTextNow(final Context context, Callback onOkButtonCallback) {
        if (DorvarioQuizApplication.getCurrentActivity() instanceof AbstractBaseActivity) {
            AbstractBaseActivity abstractBaseActivity = (AbstractBaseActivity) DorvarioQuizApplication.getCurrentActivity();
            // The dialog goes only to a resumed AbstractBaseActivity; otherwise the call does
            // nothing and the callback never runs.
            if (abstractBaseActivity.isActivityResumed()) {
                String finishText = EventPreference.INSTANCE.getEventResponse().getFinishText();
                // Wenn der Text nur aus HTML und whitespace besteht sind der Text leer.
                boolean isTextHtml = !StringHelper.removeHtmlTags(finishText).trim().isEmpty();
                // Wenn visueller test nicht vorhanden ist, wird geguckt ob eine YouTube video ID angehängt ist.
                if (isTextHtml || DorvarioWebView.hasYoutubeIframe(finishText)) {
                    final FragmentManager fm = abstractBaseActivity.getSupportFragmentManager();
                    WebViewDialog webViewDialog = WebViewDialog.newInstance(finishText, "");
                    webViewDialog.setOkButtonText(context.getString(android.R.string.ok));
                    // The OK runnable is the caller's callback, for example the flag setter passed
                    // in by showFinishText.
                    webViewDialog.setOkButtonRunnable(onOkButtonCallback);
                    webViewDialog.show(fm, "WEB_VIEW_FRAGMENT");
                }
            }
        }
    }


}
