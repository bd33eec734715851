/*
 * Gives a short vibration, for example as button feedback, when the device has a vibrator.
 */
package com.dorvario.core.utils;

import android.content.Context;
import android.os.Vibrator;

public class UtilCore {

    private static final int BUTTON_VIBRATION_MILLIS = 30;

    public static void singleButtonVibration(Context context) {
        singleVibration(context, BUTTON_VIBRATION_MILLIS);
    }

    public static void singleVibration(Context context, int millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Without the service or without a vibrator the call does nothing.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(millis);
        }
    }
}
