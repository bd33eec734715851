/*
 * Checks how DorvarioQR splits a scanned string into event id and basic code, and which
 * DorvarioQRType it picks. In these URLs the value after /e/ is the event id and the value after
 * /d/ is the basic code. The kind depends on that code. An unrecognised scheme gives no event id,
 * the whole string as the code, and the EventQR kind.
 */
package com.dorvario.vidinoti;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.vidinoti.enums.DorvarioQRType;
import com.dorvario.vidinoti.models.DorvarioQR;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorvarioCoreApplication.class)
public class DorvarioQRTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Only create() is run: a created plain Activity is enough as the Context that DorvarioQR
        // takes.
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    private DorvarioQRType type(String rawQR) {
        return new DorvarioQR(activity, rawQR).getDorvarioQRType();
    }

    @Test
    public void tellsTheFourKindsOfCodeApart() {
        DorvarioQR waypoint = new DorvarioQR(activity, "https://quiz.example/e/42/d/qr_abc");
        assertEquals(DorvarioQRType.WayPointQR, waypoint.getDorvarioQRType());
        assertEquals("42", waypoint.getEventId());
        // For this https code the basic QR is the text after /d/, and "42" after /e/ is the event
        // id.
        assertEquals("qr_abc", waypoint.getBasicQR());

        // Base64 of "event42_auto", "event42_autoLogin" and "event42_autoLogin_player7".
        assertEquals(DorvarioQRType.EventQR, type("dorvario://quiz/e/42/d/ZXZlbnQ0Ml9hdXRv"));
        // The plain http scheme is accepted as well as https and dorvario.
        assertEquals(DorvarioQRType.EventDemoUserQR, type("http://quiz.example/e/42/d/ZXZlbnQ0Ml9hdXRvTG9naW4="));
        assertEquals(DorvarioQRType.EventAccountQR, type("dorvario://quiz/e/42/d/ZXZlbnQ0Ml9hdXRvTG9naW5fcGxheWVyNw=="));
    }

    @Test
    public void readsNoPartsFromAnUnknownScheme() {
        String raw = "ftp://quiz.example/e/42/d/qr_abc";
        DorvarioQR qr = new DorvarioQR(activity, raw);
        // An ftp string gives an empty event id and keeps the whole raw string as the basic QR.
        assertEquals("", qr.getEventId());
        assertEquals(raw, qr.getBasicQR());
        // With no code read, the type comes out as EventQR.
        assertEquals(DorvarioQRType.EventQR, qr.getDorvarioQRType());
    }
}
