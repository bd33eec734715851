/*
 * Collects small app helpers: the installed version name, a vibration gated by the settings, a
 * connectivity check on the application context, and text formatters for dates, shortened strings
 * and durations. getTimeText builds a compact duration of at most two units with Joda-Time.
 * getReadableTimeText picks a single unit and its localized singular or plural label from string
 * resources.
 */
package com.dorvario.espotoquiz.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.dorvario.connectivity.Connectivity;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.utils.UtilCore;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.preferences.SettingsPreference;

import java.util.concurrent.TimeUnit;

import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class Util {

    private static final String LOG_TAG = Util.class.getSimpleName();

    /**
     * Returns an empty string when the package lookup fails, after logging the error.
     */
    public static String getAppVersion(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return versionName;
    }

    public static void singleButtonVibration(Context context) {
        if (SettingsPreference.isVibrationOn()) {
            UtilCore.singleButtonVibration(context);
        }
    }

    public static boolean isOnline() {
        return Connectivity.isOnline(DorvarioCoreApplication.getAppContext());
    }

    /**
     * Expects the date as year-month-day and rewrites it as day.month.year, then a newline and a
     * time. Only a time with three or more colon parts, such as hours, minutes and seconds,
     * contributes its first two parts. A time with two parts or fewer is replaced by defaultTime.
     */
    public static String getFormattedTime(String dateString, String timeString, String defaultTime) {

        String timeSplitted[] = timeString.split(":");
        String dateSplitted[] = dateString.split("-");

        if (timeSplitted == null || timeSplitted.length <= 2)
            return dateSplitted[2] + "." + dateSplitted[1] + "." + dateSplitted[0] + "\n" + defaultTime;
        else
            return dateSplitted[2] + "." + dateSplitted[1] + "." + dateSplitted[0] + "\n" + timeSplitted[0] + ":" + timeSplitted[1];
    }

    /**
     * A text at or above length is cut to length - 3 characters plus three dots, so the result is
     * exactly length long. For example, abcdefghij with length 8 becomes abcde... A text of
     * exactly length characters is shortened too.
     */
    public static String checkStringLength(String orgText, int length) {
        String newText = orgText;

        if (orgText.length() >= length)
            newText = orgText.substring(0, length - 3) + "...";

        return newText;
    }

    /**
     * The period is measured from epoch zero with years, months, days and time fields but no
     * weeks, so days can exceed six. Units are appended from largest to smallest, zero ones are
     * skipped, and appending stops after two units. Seconds are added whenever fewer than two
     * units came before, even when zero. Example: 90061000 ms gives 1 d 1 h, 61000 gives 1 m 1 s,
     * and 0 gives 0 s. Negative millis is rejected by Interval, which needs an end that is not
     * before its start.
     */
    public static String getTimeText(long millis) {
        Interval interval = new Interval(0,millis);
        Period period = new Period(interval, PeriodType.yearMonthDayTime());
        StringBuilder timeRemainingStringBuilder = new StringBuilder();

        int absTimeUnits = 0;

        if (period.getYears() > 0) {
            timeRemainingStringBuilder.append(period.getYears());
            timeRemainingStringBuilder.append(" Y ");
            absTimeUnits++;
        }

        if (period.getMonths() > 0 && absTimeUnits < 2) {
            timeRemainingStringBuilder.append(period.getMonths());
            timeRemainingStringBuilder.append(" M ");
            absTimeUnits++;
        }

        if (period.getDays() > 0 && absTimeUnits < 2) {
            timeRemainingStringBuilder.append(period.getDays());
            timeRemainingStringBuilder.append(" d ");
            absTimeUnits++;
        }

        if (period.getHours() > 0 && absTimeUnits < 2) {
            timeRemainingStringBuilder.append(period.getHours());
            timeRemainingStringBuilder.append(" h ");
            absTimeUnits++;
        }

        if (period.getMinutes() > 0 && absTimeUnits < 2) {
            timeRemainingStringBuilder.append(period.getMinutes());
            timeRemainingStringBuilder.append(" m ");
            absTimeUnits++;
        }

        if (period.getSeconds() >= 0 && absTimeUnits < 2) {
            timeRemainingStringBuilder.append(period.getSeconds());
            timeRemainingStringBuilder.append(" s ");
        }

        return timeRemainingStringBuilder.toString().trim();
    }

    /**
     * Thresholds choose the unit and its singular or plural label, and the count is truncated, not
     * rounded. For example, 90000 ms reads as 1 with the minute label. Below one second the count
     * is 0 with the singular second label.
     */
    public static String getReadableTimeText(Context context, long millis) {

        if (millis < TimeUnit.SECONDS.toMillis(1)) {
            return TimeUnit.MILLISECONDS.toSeconds(millis) + " " + context.getString(R.string.second);
        } else if (millis < TimeUnit.MINUTES.toMillis(1)) {
            return TimeUnit.MILLISECONDS.toSeconds(millis) + " " + context.getString(R.string.seconds);
        } else if (millis < TimeUnit.MINUTES.toMillis(2)) {
            return TimeUnit.MILLISECONDS.toMinutes(millis) + " " + context.getString(R.string.minute);
        } else if (millis < TimeUnit.HOURS.toMillis(1)) {
            return TimeUnit.MILLISECONDS.toMinutes(millis) + " " + context.getString(R.string.minutes);
        } else if (millis < TimeUnit.HOURS.toMillis(2)) {
            return TimeUnit.MILLISECONDS.toHours(millis) + " " + context.getString(R.string.hour);
        } else if (millis < TimeUnit.DAYS.toMillis(1)) {
            return TimeUnit.MILLISECONDS.toHours(millis) + " " + context.getString(R.string.hours);
        } else if (millis < TimeUnit.DAYS.toMillis(2)) {
            return TimeUnit.MILLISECONDS.toDays(millis) + " " + context.getString(R.string.day);
        } else if (millis < TimeUnit.DAYS.toMillis(7)) {
            return TimeUnit.MILLISECONDS.toDays(millis) + " " + context.getString(R.string.days);
        } else if (millis < TimeUnit.DAYS.toMillis(14)) {
            // Weeks and years come from integer division: 10 days give 1 week and 400 days give 1
            // year, with a year always counted as 365 days.
            return millis/TimeUnit.DAYS.toMillis(7) + " " + context.getString(R.string.week);
        } else if (millis < TimeUnit.DAYS.toMillis(365)) {
            return millis/TimeUnit.DAYS.toMillis(7) + " " + context.getString(R.string.weeks);
        } else if (millis < TimeUnit.DAYS.toMillis(730)) {
            return  millis/TimeUnit.DAYS.toMillis(365) + " " + context.getString(R.string.year);
        } else {
            return millis/TimeUnit.DAYS.toMillis(365)+ " " + context.getString(R.string.years);
        }
    }
}
