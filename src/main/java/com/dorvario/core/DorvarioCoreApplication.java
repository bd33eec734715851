/*
 * Keeps app-wide state in static fields set in onCreate, so helpers can reach the context, the
 * resources and the latest activity without holding a reference. A lifecycle callback registered
 * in onCreate tracks the set of started activities and the current DorvarioCoreActivity. That set
 * answers isActivityVisible, and once it empties outside a configuration change, appWentBackground
 * sets wasInBackground. The statics stay null until onCreate runs, so isTablet and the getters
 * need the application to be created first.
 */
package com.dorvario.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Bundle;

import org.joda.time.DateTimeZone;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Application base: keeps the app context, the resources and the current activity for static
 * helpers, and tells when the whole app leaves the foreground.
 */
public class DorvarioCoreApplication extends Application {

    public static final String PRIVATE_PATH = "private";

    public static DorvarioCoreApplication appContext;
    public static Resources res;
    /**
     * Changes only on create and resume of a DorvarioCoreActivity and is cleared only when that
     * same activity is destroyed, so it can still point to a paused or stopped screen.
     */
    public static DorvarioCoreActivity currentActivity;
    /**
     * Set by appWentBackground; nothing in this class sets it back to false.
     */
    public static boolean wasInBackground = false;

    public static String APP_IDENTIFIER = "";
    public static String APP_VERSION = "";
    public static int APP_GAMETYPE = 0;

    private static final Set<Activity> startedActivities = new HashSet<>();

    protected String language = "";

    public static DorvarioCoreApplication getAppContext() {
        return appContext;
    }

    public static Resources getRes() {
        return res;
    }

    public static DorvarioCoreActivity getCurrentActivity() {
        return currentActivity;
    }

    public static boolean isTablet() {
        // For example, a 360 dp phone gives false and an 800 dp tablet gives true.
        return res.getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * True when the context is, or wraps, an activity of this app that is started and not
     * finishing.
     */
    public static boolean isActivityVisible(Context context) {
        // Unwraps wrapper layers until an Activity or a plain context is reached; the application
        // context ends the loop as a non-activity and yields false.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && startedActivities.contains(context)
                && !((Activity) context).isFinishing();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        res = getResources();
        // The set is static, so it is emptied before the callbacks start filling it.
        startedActivities.clear();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setCurrent(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                setCurrent(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Only when the last started activity stops does the app leave the foreground;
                // switching between two of its activities starts the next one first.
                if (startedActivities.remove(activity) && startedActivities.isEmpty()
                        && !activity.isChangingConfigurations()) {
                    appWentBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // If another activity has already become current, this leaves it in place.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    private static void setCurrent(Activity activity) {
        // An activity that does not extend DorvarioCoreActivity leaves the previous value
        // unchanged.
        if (activity instanceof DorvarioCoreActivity) {
            currentActivity = (DorvarioCoreActivity) activity;
        }
    }

    /**
     * Subclasses may override this; an override that skips super leaves wasInBackground unset.
     */
    protected void appWentBackground() {
        wasInBackground = true;
    }

    public void setAppIdentifier(String appIdentifier) {
        APP_IDENTIFIER = appIdentifier;
    }

    public void setAppVersion(String appVersion) {
        APP_VERSION = appVersion;
    }

    public void setAppGametype(int gametype) {
        APP_GAMETYPE = gametype;
    }

    protected void initJodaTime() {
        // Copies the device's default time zone, as read at this call, into Joda-Time's default.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
    }
}
