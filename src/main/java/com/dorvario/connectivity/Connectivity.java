/*
 * Static helpers that answer two questions about the active network. isOnline only checks that a
 * network is connected; hasFastConnection also sorts it by transport type and, for mobile, by
 * radio subtype through isFastMobile. Both share getNetworkInfo, so a missing ConnectivityManager
 * or no active network reads as offline and as slow.
 */
package com.dorvario.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's network state, from the ConnectivityManager.
 */
public class Connectivity {

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager becomes null info, which both callers treat as not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Online over Wi-Fi, Ethernet, or a mobile network of 3G speed or more.
     */
    public static boolean hasFastConnection(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return true;
            case ConnectivityManager.TYPE_MOBILE:
                return isFastMobile(info.getSubtype());
            // Any transport type other than Wi-Fi, Ethernet and mobile counts as slow.
            default:
                return false;
        }
    }

    /**
     * Only the subtypes listed here return true; any other, such as GPRS, EDGE or an unknown
     * subtype, counts as slow.
     */
    private static boolean isFastMobile(int subType) {
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return true;
            default:
                return false;
        }
    }
}
