/*
 * Ties a connectivity broadcast receiver to one listener. init registers it for connectivity
 * changes and reports the current state right away. onReceive re-checks through
 * Connectivity.isOnline on each broadcast, and close unregisters it.
 */
package com.dorvario.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Tells one listener whether the device is online: at once when created, then on every change,
 * until closed.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    private final NetworkStateReceiverListener listener;

    private NetworkStateReceiver(NetworkStateReceiverListener listener) {
        this.listener = listener;
    }

    public static NetworkStateReceiver init(Context context, NetworkStateReceiverListener listener) {
        NetworkStateReceiver receiver = new NetworkStateReceiver(listener);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receiver.notifyState(context);
        return receiver;
    }

    public void close(Context context, NetworkStateReceiverListener listener) {
        // Only the listener given to init unregisters the receiver; with any other listener the
        // call does nothing.
        if (listener == this.listener) {
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        notifyState(context);
    }

    /**
     * The state is re-checked rather than read from the intent, and the listener hears every
     * broadcast, so it may get the same state twice in a row.
     */
    private void notifyState(Context context) {
        if (Connectivity.isOnline(context)) {
            listener.networkAvailable();
        } else {
            listener.networkUnavailable();
        }
    }
}
