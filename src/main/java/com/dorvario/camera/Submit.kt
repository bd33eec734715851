/*
 * Shows the file named by the KEY_NEW_FILE extra as an image or video and lets the user confirm or
 * cancel it. onCreate wires the layout views into an ImageToLoadSettings and loads the file
 * through UtilGlide. onResume attaches the play, done and cancel listeners, and onPause stops
 * video playback. Confirming sets RESULT_OK without result data and finishes; cancelling goes
 * through onBackPressed.
 */
package com.dorvario.camera

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.VideoView
import com.bumptech.glide.Glide
import com.dorvario.pixcore.DorvarioPixCoreActivity
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings
import com.dorvario.pixcore.utils.UtilGlide
import com.github.chrisbanes.photoview.PhotoView

class Submit : DorvarioPixCoreActivity() {

    private lateinit var settings: ImageToLoadSettings
    private lateinit var imageData: ImageData

    private var filePath: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.camera_submit)

        if (intent != null && intent.extras != null) {
            filePath = intent.extras!!.getString(KEY_NEW_FILE, "")
        }

        // Both settings and imageData are lateinit and assigned only in onCreate, so onResume and
        // onPause depend on onCreate having run first.
        settings = ImageToLoadSettings(this, Glide.with(this))
        settings.setImageView(findViewById<PhotoView>(R.id.submitMedia))
        settings.setLoadingIndicator(findViewById<ProgressBar>(R.id.submitLoadingIndicator))
        settings.setVideoView(findViewById<VideoView>(R.id.submitVideo))
        settings.setVideoPlayButton(findViewById<ImageView>(R.id.submitPlayButton))
        settings.setBackgroundColorDefault(R.color.black)
        settings.setBackgroundColorPreLoading(R.color.transparent)
        settings.setUseSignature(true)

        imageData = ImageData(filePath)
        UtilGlide.loadImage(imageData, settings)
    }

    override fun onResume() {
        super.onResume()

        findViewById<ImageView>(R.id.submitPlayButton).setOnClickListener { UtilGlide.startVideoPlayer(settings, imageData, null) }

        try {
            findViewById<ImageButton>(R.id.submitDone).setOnClickListener {
                Log.d(LOG_TAG, "File confirmed: " + filePath)
                // No Intent is attached, so the caller receives only the result code; the file
                // itself stays at filePath.
                setResult(Activity.RESULT_OK)
                finish()
            }
            findViewById<ImageButton>(R.id.submitCancel).setOnClickListener { onBackPressed() }
        } catch (e: NoSuchFieldError) {
            Log.e(LOG_TAG, "", e)
        }

        Log.d(LOG_TAG, "--mimeType: " + imageData.isVideo())
    }

    override fun onPause() {
        super.onPause()

        // Only a video has a player to stop; the play button listener set in onResume is what
        // starts it.
        if (imageData.isVideo()) {
            UtilGlide.stopVideoPlayer(settings)
        }
    }

    companion object {
        private val LOG_TAG = Submit::class.java.simpleName

        const val KEY_NEW_FILE = "KEY_NEW_FILE"
    }
}
