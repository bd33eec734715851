package com.dorvario.vidinoti

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout

import com.dorvario.core.DorvarioCoreActivity
import com.vidinoti.android.vdarsdk.VDARSDKController

/**
 * Scanner screen: while it is in front, the AR SDK's camera looks for codes and AR models. A code
 * (when allowed) returns under KEY_QR_SCANNED, a model among the allowed ids under KEY_REMOTE_ID,
 * both with RESULT_OK; leaving the screen returns RESULT_CANCELED.
 */
class ARActivity : DorvarioCoreActivity(), VDARSDKController.RecognitionListener {

    private var allowCodeRecognition = false
    private var allowedIds: List<String> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Codes are ignored unless the caller passes true.
        allowCodeRecognition = intent.getBooleanExtra(PARAM_ALLOW_CODE_RECOGNITION, false)
        // A missing or wrong extra gives an empty list, so then no model is accepted.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        allowedIds = intent.getSerializableExtra(PARAM_ALLOWED_IDs) as? ArrayList<String> ?: emptyList()

        // The camera picture is drawn by the SDK; this screen only gives it a dark ground.
        setContentView(FrameLayout(this).apply { setBackgroundColor(Color.BLACK) })

        // Started here, before onResume registers this screen as the listener.
        UtilsVidinoti.startSDK(this)
    }

    override fun onResume() {
        super.onResume()
        // Listening only while in front; onPause removes it again.
        VDARSDKController.getInstance()?.setRecognitionListener(this)
    }

    override fun onPause() {
        VDARSDKController.getInstance()?.setRecognitionListener(null)
        super.onPause()
    }

    override fun onCodeRecognized(code: String) {
        // isFinishing keeps a second recognition from replacing the result after finish.
        if (!allowCodeRecognition || isFinishing) return
        Log.d(LOG_TAG, "Code recognised: $code")
        setResult(Activity.RESULT_OK, Intent().putExtra(KEY_QR_SCANNED, code))
        finish()
    }

    override fun onModelRecognized(remoteId: String) {
        if (remoteId !in allowedIds || isFinishing) return
        Log.d(LOG_TAG, "Model recognised: $remoteId")
        setResult(Activity.RESULT_OK, Intent().putExtra(KEY_REMOTE_ID, remoteId))
        finish()
    }

    companion object {
        private val LOG_TAG = ARActivity::class.java.simpleName

        const val PARAM_ALLOW_CODE_RECOGNITION = "PARAM_ALLOW_CODE_RECOGNITION"
        /**
         * Intent extra names; the caller must use these same constants.
         */
        const val PARAM_ALLOWED_IDs = "PARAM_ALLOWED_IDs"
        const val KEY_QR_SCANNED = "KEY_QR_SCANNED"
        const val KEY_REMOTE_ID = "KEY_REMOTE_ID"
    }
}
