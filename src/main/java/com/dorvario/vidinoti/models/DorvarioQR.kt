/*
 * Turns a scanned QR string into a data payload, an optional event id and a DorvarioQRType, all
 * set once by init and read-only outside. parseRawQR pulls the values from URI path segments, then
 * evalQRType classes basicQR by its prefix and its Base64-decoded text.
 */
package com.dorvario.vidinoti.models

import android.app.Activity
import android.net.Uri
import android.util.Base64
import android.util.Log

import com.dorvario.vidinoti.R
import com.dorvario.vidinoti.enums.DorvarioQRType

import java.nio.charset.StandardCharsets

/**
 * Handles encoded event QRs and returns the different types of event QRs (Basically all data as Strings).
 */
class DorvarioQR(private val activity: Activity, val rawQR: String) {
    companion object {
        private val LOG_TAG = DorvarioQR::class.java.simpleName
    }

    /**
     * The payload the type is judged on: the segment after "d", or rawQR itself when there is
     * none.
     */
    var basicQR = ""
        private set
    var eventId = ""
        private set
    var dorvarioQRType: DorvarioQRType = DorvarioQRType.EventQR
        private set

    init {
        parseRawQR()
    }

    private fun parseRawQR() {
        val uri = Uri.parse(rawQR)

        val scheme = uri.scheme
        if (scheme != null && (scheme.startsWith(activity.getString(R.string.scheme_http)) || scheme.startsWith(activity.getString(R.string.scheme_dorvario)))) {
            // Stops one short of the last segment so i + 1 is always valid; a later "e" or "d"
            // overwrites an earlier one, e.g. /e/42/d/abc gives eventId "42" and basicQR "abc".
            for (i in 0 until uri.pathSegments.size - 1) {
                val param = uri.pathSegments[i]

                if (param == "e") {
                    try {
                        eventId = uri.pathSegments[i + 1]
                    } catch (e: NumberFormatException) {
                        Log.e(LOG_TAG, "Could not convert String to eventId: " + uri.pathSegments[i + 1])
                    }

                } else if (param == "d") {
                    basicQR = uri.pathSegments[i + 1]
                }
            }
        }

        // No data segment found, fall back to the raw QR
        if (basicQR.isEmpty()) {
            basicQR = rawQR
        }

        // Must run after the fallback so the type is judged on the final basicQR.
        evalQRType()
    }

    private fun evalQRType() {
        if (basicQR.startsWith("qr_") || basicQR.startsWith("wp_")) {
            dorvarioQRType = DorvarioQRType.WayPointQR
        } else if (basicQR.isNotEmpty()) {
            dorvarioQRType = DorvarioQRType.EventQR
        }
        // The decoded checks override the prefix result, so even a "qr_" or "wp_" payload becomes
        // a demo or account QR if its decoded text has the autoLogin marker.
        try {
            val decodedQR = String(Base64.decode(basicQR, Base64.DEFAULT), StandardCharsets.UTF_8)
            Log.d(LOG_TAG, "--decodedQR: $decodedQR")

            if (decodedQR.endsWith("_autoLogin")) {
                dorvarioQRType = DorvarioQRType.EventDemoUserQR
            } else if (decodedQR.contains("_autoLogin_")) {
                dorvarioQRType = DorvarioQRType.EventAccountQR
            }
        } catch (e: IllegalArgumentException) {
            Log.e(LOG_TAG, "Could not decode event QR", e)
        }

    }
}
