package com.dorvario.vidinoti

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.fragment.app.Fragment

import com.dorvario.core.callbacks.Callback
import com.vidinoti.android.vdarsdk.VDARContextPrior
import com.vidinoti.android.vdarsdk.VDARPrior
import com.vidinoti.android.vdarsdk.VDARRemoteController
import com.vidinoti.android.vdarsdk.VDARSDKController


object UtilsVidinoti {

    internal val LOG_TAG = UtilsVidinoti::class.java.simpleName
    private const val REQUEST_QR_CODE = 0xC0DE
    private const val REQUEST_AR_CODE = 2223
    val SDKVersion: String
        get() = VDARSDKController.getSDKVersion()

    fun startSDK(c: Context) {

        // The SDK is started at most once per process; a second call returns here and keeps the
        // first content path and key.
        if (VDARSDKController.getInstance() != null) return

        // AR content is stored under the app's private files directory, in the "arcontent"
        // subfolder.
        val contentStorePath = c.filesDir.absolutePath + "/arcontent"
        VDARSDKController.startSDK(c, contentStorePath, c.getString(R.string.vidinoti_ar_key))
    }

    /**
     * Start QR Scanner from Activity
     *
     * @param activity Activity
     */
    fun startQRScanner(activity: Activity?) {

        if (activity == null) return

        // Any failure to launch the scanner is logged and swallowed, so callers get no signal that
        // it did not start.
        try {
            val intent = Intent(activity, ARActivity::class.java)
            intent.putExtra(ARActivity.PARAM_ALLOW_CODE_RECOGNITION, true)
            activity.startActivityForResult(intent, REQUEST_QR_CODE)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "", e)
        }
    }

    /**
     * Start QR Scanner from Fragment
     *
     * @param fragment Fragment
     */
    fun startQRScanner(fragment: Fragment?) {

        if (fragment == null) return

        try {
            // A detached fragment has a null context; the resulting exception is caught below.
            val intent = Intent(fragment.context, ARActivity::class.java)
            intent.putExtra(ARActivity.PARAM_ALLOW_CODE_RECOGNITION, true)
            fragment.startActivityForResult(intent, REQUEST_QR_CODE)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "", e)
        }
    }

    /**
     * Handle QR result data or other returned actions
     *
     * @param requestCode int
     * @param resultCode int
     * @param data Intent
     * @return QRCode as String or empty
     */
    fun handleQRResult(requestCode: Int, resultCode: Int, data: Intent?): String {

        // All four conditions must hold; any other request code, a cancelled result or a missing
        // extra yields an empty string rather than null.
        if (requestCode == REQUEST_QR_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra(ARActivity.KEY_QR_SCANNED)) {
            return data.getStringExtra(ARActivity.KEY_QR_SCANNED) ?: ""
        }

        return ""
    }

    /**
     * Start AR Scanner from Activity
     *
     * @param activity Activity
     * @param allowCodeRecognition Can scan QR Codes during AR
     */
    fun startARScanner(activity: Activity, allowedElement: String, allowCodeRecognition: Boolean) {
        startARScanner(activity, arrayListOf(allowedElement), allowCodeRecognition)
    }

    /**
     * Start AR Scanner from Activity
     *
     * @param activity Activity
     * @param allowCodeRecognition Can scan QR Codes during AR
     */
    fun startARScanner(activity: Activity?, allowedElements: ArrayList<String>, allowCodeRecognition: Boolean) {

        if (activity == null) return

        try {
            val intent = Intent(activity, ARActivity::class.java)
            intent.putExtra(ARActivity.PARAM_ALLOW_CODE_RECOGNITION, allowCodeRecognition)
            // The list is passed as a Serializable extra, so the receiving activity reads it back
            // as a whole list.
            intent.putExtra(ARActivity.PARAM_ALLOWED_IDs, allowedElements)
            activity.startActivityForResult(intent, REQUEST_AR_CODE)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "", e)
        }
    }

    /**
     * Handle AR result data or other returned actions
     *
     * @param requestCode int
     * @param resultCode int
     * @return Scanned remote ID or empty
     */
    fun handleARResult(requestCode: Int, resultCode: Int, data: Intent?): String {

        // An empty string means nothing was scanned, so callers must not treat it as a valid
        // remote ID.
        if (requestCode == REQUEST_AR_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra(ARActivity.KEY_REMOTE_ID)) {
            val remoteId = data.getStringExtra(ARActivity.KEY_REMOTE_ID)
            Log.d(LOG_TAG, "Found remoteId: $remoteId")
            return remoteId!!
        }

        return ""
    }

    /**
     * Load Augmented Reality data which is available online
     *
     * @param remoteIds List of remote IDs which shall be loaded
     */
    fun loadARContentWithRemoteIDs(remoteIds: ArrayList<String>?, callback: Callback?) {

        Log.d(LOG_TAG, "loadARContentWithRemoteIDs: $remoteIds")

        // A null or empty list still invokes the callback, so callers waiting on it are not left
        // hanging.
        if (remoteIds == null || remoteIds.isEmpty()) {
            callback?.call()
            return
        }

        val contextPriors = ArrayList<VDARPrior>()
        for (remoteID in remoteIds) {
            contextPriors.add(VDARContextPrior(remoteID))
        }

        // Sync the remote content once the SDK has finished loading
        VDARSDKController.getInstance()
                .addNewAfterLoadingTask(object : Runnable {
                    // This task runs only after the SDK has loaded, so the sync never starts
                    // against an unloaded SDK.
                    override fun run() {
                        VDARRemoteController.getInstance().syncRemoteModelsAsynchronouslyWithPriors(contextPriors) { _, data ->
                            val info = data as VDARRemoteController.ObserverUpdateInfo
                            // The observer fires on progress updates too; the callback runs only
                            // once the sync reports completion.
                            if (info.isCompleted) {
                                Log.d(LOG_TAG, "AR content loaded")
                                callback?.call()
                            }
                        }
                    }
                })
    }

    /**
     * Progress is truncated to an integer, so a value of 99.9 reads as 99.
     */
    val loadingProgress: Int
        get() {
            return VDARRemoteController.getInstance().progress.toInt()
        }
}
