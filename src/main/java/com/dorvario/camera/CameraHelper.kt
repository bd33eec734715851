/*
 * Launches the OpenCamera activity for a result after a storage permission check, then unpacks the
 * images it returns. Each public start method builds an Intent with a target file path or a target
 * folder, plus a show-submit flag. It passes a Callback to checkStoragePermission and starts the
 * activity only inside that callback. checkStoragePermission finds a DorvarioPixCoreActivity from
 * its argument or from the current foreground activity before asking for permission. The caller
 * must forward its onActivityResult arguments to handleActivityResult, which matches on the shared
 * request code.
 */
package com.dorvario.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.dorvario.pixcore.DorvarioPixCoreActivity
import com.dorvario.pixcore.model.ImageData

object CameraHelper {
    private val LOG_TAG = CameraHelper::class.java.simpleName

    /**
     * Both private startCamera overloads launch with this code, and handleActivityResult checks
     * for it, so a result with any other request code yields an empty list.
     */
    private const val REQUEST_CODE = 4321

    /************************************************************************************************
     * API
     */

    /**
     * Starts the camera for a single file.
     * This will create or replace the existing file located at filePath
     *
     * @param activity   Current activity
     * @param filePath   Absolute file path
     * @param showSubmit If true, this will show a confirm button.
     */
    fun startCameraForSingleFile(activity: DorvarioPixCoreActivity?, filePath: String, showSubmit: Boolean) {
        // The activity is only used inside the callback, which may run at once or after the
        // permission request completes; if the activity is null, nothing is started.
        checkStoragePermission(activity, object : Callback {
            override fun call() {
                activity?.let { startCamera(it, createIntent(it, filePath, showSubmit)) }
            }
        })
    }

    fun startCameraForSingleFile(fragment: Fragment?, filePath: String, showSubmit: Boolean) {
        val activity = fragment?.activity
        checkStoragePermission(activity, object : Callback {
            override fun call() {
                // The host activity is looked up again when the callback runs, so a fragment that
                // has lost its activity by then returns without starting the camera.
                val context = fragment?.activity ?: return
                startCamera(fragment, createIntent(context, filePath, showSubmit))
            }
        })
    }

    /**
     * Starts the camera.
     *
     * @param activity     Current activity
     * @param targetFolder Target folder for media files
     * @param showSubmit   If true, this will show a confirm button.
     */
    @Deprecated("taking multiple images need some more work")
    fun startCamera(activity: DorvarioPixCoreActivity?, targetFolder: String, showSubmit: Boolean) {
        if (activity == null) {
            return
        }

        // Unlike the single-file overloads, the intent is built before the permission check and
        // names a folder under KEY_TARGET_FOLDER instead of a KEY_NEW_FILE path.
        val intent = Intent(activity, OpenCamera::class.java)
        intent.putExtra("KEY_TARGET_FOLDER", targetFolder)
        intent.putExtra("KEY_SHOW_SUBMIT", showSubmit)

        checkStoragePermission(activity, object : Callback {
            override fun call() {
                startCamera(activity, intent)
            }
        })
    }

    internal fun createIntent(context: Context, filePath: String, showSubmit: Boolean): Intent {
        val intent = Intent(context, OpenCamera::class.java)
        // This key string is identical to Submit.KEY_NEW_FILE.
        intent.putExtra("KEY_NEW_FILE", filePath)
        intent.putExtra("KEY_SHOW_SUBMIT", showSubmit)
        return intent
    }

    /************************************************************************************************
     * Checking the permissions
     */

    fun checkStoragePermission(context: Context?, callback: Callback) {
        // A null context stops here, so the callback is never called.
        if (context == null) {
            return
        }
        if (context is DorvarioPixCoreActivity) {
            checkStoragePermissionWithActivity(context, callback)
        } else if ((context as Any) is Fragment) {
            val activity = (context as Any as Fragment).activity
            if (activity is DorvarioPixCoreActivity) {
                checkStoragePermissionWithActivity(activity, callback)
            }
        } else {
            // Plain contexts fall back to the current foreground activity; if that is not an
            // DorvarioPixCoreActivity the callback is silently never called.
            val activity = DorvarioCoreApplication.getCurrentActivity()
            if (activity is DorvarioPixCoreActivity) {
                checkStoragePermissionWithActivity(activity, callback)
            }
        }
    }

    private fun checkStoragePermissionWithActivity(activity: DorvarioPixCoreActivity?, callback: Callback) {
        if (activity == null) {
            return
        }
        // requestStoragePermission receives a wrapper that forwards to callback. When it returns
        // true, callback is called at once; otherwise the call happens only if the activity later
        // invokes the wrapper.
        if (activity.requestStoragePermission(object : Callback {
                override fun call() {
                    callback.call()
                }
            }, null)) {
            callback.call()
        }
    }

    /************************************************************************************************
     * Starting the camera
     */

    private fun startCamera(activity: DorvarioPixCoreActivity?, intent: Intent) {
        if (activity != null) {
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    private fun startCamera(fragment: Fragment?, intent: Intent) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /************************************************************************************************
     * Handling the result
     */

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): ArrayList<ImageData> {
        var images = ArrayList<ImageData>()

        // All four conditions must hold; otherwise the empty list created above is returned
        // unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra(OpenCamera.KEY_RESULT_MEDIA)) {
            images = data.getParcelableArrayListExtra(OpenCamera.KEY_RESULT_MEDIA)

            Log.d(LOG_TAG, "Images taken: " + images)
        }

        return images
    }
}
