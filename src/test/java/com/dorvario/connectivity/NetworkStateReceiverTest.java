/*
 * Checks that NetworkStateReceiver reports the current connection state at once when it is set up,
 * reports each later change, and reports nothing after close. Connectivity is faked through
 * Robolectric's ConnectivityManager shadow, and a connectivity broadcast stands in for the system
 * one; each listener call adds a word to a list that the test compares.
 */
package com.dorvario.connectivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import com.dorvario.core.DorvarioCoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorvarioCoreApplication.class)
public class NetworkStateReceiverTest {

    /**
     * Ordered record of listener calls, in the order the receiver made them.
     */
    private final List<String> states = new ArrayList<>();

    private final NetworkStateReceiver.NetworkStateReceiverListener listener = new NetworkStateReceiver.NetworkStateReceiverListener() {
        @Override
        public void networkAvailable() {
            states.add("online");
        }

        @Override
        public void networkUnavailable() {
            states.add("offline");
        }
    };

    /**
     * Changing the shadow's network info alone notifies nobody, so the connectivity broadcast is
     * sent, and the main looper is idled so the receiver runs before the next assertion.
     */
    private void setConnected(Context context, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tellsTheStateAtOnceAndOnEveryChangeUntilClosed() {
        Context context = RuntimeEnvironment.getApplication();
        setConnected(context, false);

        // init must report the current offline state immediately, before any broadcast.
        NetworkStateReceiver receiver = NetworkStateReceiver.init(context, listener);
        assertEquals(List.of("offline"), states);

        setConnected(context, true);
        assertEquals(List.of("offline", "online"), states);

        // close has to be given the same context and listener that init used.
        receiver.close(context, listener);
        setConnected(context, false);
        // The disconnect after close leaves the list unchanged, so the receiver no longer reacts.
        assertEquals(List.of("offline", "online"), states);
    }
}
