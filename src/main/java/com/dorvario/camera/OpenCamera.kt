package com.dorvario.camera

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import com.dorvario.pixcore.DorvarioPixCoreActivity
import com.dorvario.pixcore.model.ImageData
import java.io.File

/**
 * Takes one picture or video (by the file's extension) with the device's camera app into the file
 * CameraHelper names, lets the user confirm it on Submit when asked, and returns it under
 * KEY_RESULT_MEDIA with RESULT_OK. Anything else returns RESULT_CANCELED.
 */
class OpenCamera : DorvarioPixCoreActivity() {

    private lateinit var mediaFile: File
    private var showSubmit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read from the intent on every create, so it survives recreation without being saved.
        showSubmit = intent.getBooleanExtra("KEY_SHOW_SUBMIT", false)
        // A saved path wins, so a recreated screen keeps the file the camera app is writing into;
        // only a first start names a new file.
        val path = savedInstanceState?.getString(KEY_MEDIA_FILE) ?: newFilePath()
        // With no file and no target folder, the screen closes without setResult, so the caller
        // gets RESULT_CANCELED.
        if (path == null) {
            finish()
            return
        }
        mediaFile = File(path)

        // A recreated screen is already waiting for the camera app or for Submit.
        if (savedInstanceState == null) startCameraApp()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved because the screen may be destroyed while the camera app runs, and mediaFile must
        // point at the same file when it comes back.
        outState.putString(KEY_MEDIA_FILE, mediaFile.absolutePath)
    }

    /**
     * The single file asked for, else a new picture in the (deprecated) target folder.
     */
    private fun newFilePath(): String? {
        intent.getStringExtra("KEY_NEW_FILE")?.let { return it }
        val folder = intent.getStringExtra("KEY_TARGET_FOLDER") ?: return null
        return File(folder, "IMG_" + System.currentTimeMillis() + ".jpg").absolutePath
    }

    private fun startCameraApp() {
        // ImageData decides from the file whether it is a video.
        val action = if (ImageData(mediaFile).isVideo) MediaStore.ACTION_VIDEO_CAPTURE else MediaStore.ACTION_IMAGE_CAPTURE
        // The folder must exist before the camera app writes into it; the result of mkdirs is
        // ignored.
        mediaFile.parentFile?.mkdirs()
        try {
            // The camera app writes the file through a content URI this app grants it.
            val uri = FileProvider.getUriForFile(this, "$packageName$AUTHORITY_SUFFIX", mediaFile)
            val intent = Intent(action)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // Without both grants, the camera app cannot open the content URI for writing.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivityForResult(intent, REQUEST_CAPTURE)
        } catch (e: ActivityNotFoundException) {
            Log.e(LOG_TAG, "No camera app", e)
            finish()
        } catch (e: IllegalArgumentException) {
            Log.e(LOG_TAG, "File not shareable: $mediaFile", e)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result other than OK, from the camera or from Submit, ends the screen with
        // RESULT_CANCELED.
        if (resultCode != Activity.RESULT_OK) {
            finish()
        } else if (requestCode == REQUEST_CAPTURE && showSubmit) {
            val intent = Intent(this, Submit::class.java)
            intent.putExtra(Submit.KEY_NEW_FILE, mediaFile.absolutePath)
            startActivityForResult(intent, REQUEST_SUBMIT)
        } else if (requestCode == REQUEST_CAPTURE || requestCode == REQUEST_SUBMIT) {
            Log.d(LOG_TAG, "Media taken: $mediaFile")
            val result = Intent()
            // The result list always holds exactly one item.
            result.putParcelableArrayListExtra(KEY_RESULT_MEDIA, arrayListOf(ImageData(mediaFile)))
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }

    companion object {
        private val LOG_TAG = OpenCamera::class.java.simpleName

        private const val REQUEST_CAPTURE = 1
        private const val REQUEST_SUBMIT = 2
        private const val KEY_MEDIA_FILE = "KEY_MEDIA_FILE"
        /** The app's FileProvider authority is its package name plus this. */
        private const val AUTHORITY_SUFFIX = ".fileprovider"

        const val KEY_RESULT_MEDIA = "KEY_RESULT_MEDIA"
    }
}
