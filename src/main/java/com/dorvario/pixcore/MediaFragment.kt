/*
 * Shows one image or video, loading it through UtilGlide into the views of fragment_media. The
 * media description travels in the fragment arguments. onViewCreated builds an ImageToLoadSettings
 * holding the activity, a Glide request manager bound to this fragment and the image, video,
 * progress and play views. The video start and stop methods use those settings, so they must run
 * only after the view exists. Click handlers are attached in onResume and removed in onPause,
 * which also stops any video.
 */
package com.dorvario.pixcore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.VideoView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings
import com.dorvario.pixcore.utils.UtilGlide

import java.io.File

/**
 * The no-argument constructor lets the system recreate this fragment; imageData is kept in the
 * arguments, so the recreated fragment shows the same media.
 */
class MediaFragment @JvmOverloads constructor(
    private var imageData: ImageData = ImageData()
) : Fragment() {

    init {
        // Secondary constructors delegate here, so every construction path stores imageData in the
        // arguments.
        arguments = Bundle().apply { putParcelable(ARG_IMAGE_DATA, imageData) }
    }

    /**
     * Set only in onViewCreated; for a video, calling startVideoPlayer or stopVideoPlayer before
     * that throws because the property is uninitialized.
     */
    private lateinit var settings: ImageToLoadSettings
    /**
     * These three fields are not kept in the arguments, so a recreated fragment has null listeners
     * and CENTER_CROP unless they are set again. scaleType and downloadListener must be set before
     * onViewCreated to take effect.
     */
    var clickListener: View.OnClickListener? = null
    var downloadListener: OnNeedDownload? = null
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP

    constructor(absoluteFilePath: String): this(ImageData(absoluteFilePath))

    constructor(filePath: String, fileName: String): this(ImageData(filePath, fileName))

    constructor(file: File): this(ImageData(file))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The copy in the arguments wins; the constructor value is used only if the arguments lack
        // it.
        imageData = arguments?.getParcelable(ARG_IMAGE_DATA) ?: imageData

        requireView().findViewById<ImageView>(R.id.mediaImage).scaleType = scaleType
        settings = ImageToLoadSettings(requireActivity(), Glide.with(this))
        settings.imageView = requireView().findViewById<ImageView>(R.id.mediaImage)
        settings.videoView = requireView().findViewById<VideoView>(R.id.mediaVideo)
        settings.loadingIndicator = requireView().findViewById<ProgressBar>(R.id.mediaLoadingIndicator)
        settings.videoPlayButton = requireView().findViewById<ImageView>(R.id.mediaPlayButton)
        settings.downloadListener = downloadListener

        UtilGlide.loadImage(imageData, settings)
    }

    override fun onResume() {
        super.onResume()

        requireView().findViewById<ImageView>(R.id.mediaImage).setOnClickListener(clickListener)
        // Tapping play on an image does nothing, since startVideoPlayer checks isVideo.
        requireView().findViewById<View>(R.id.mediaPlayButton).setOnClickListener {
            startVideoPlayer()
        }
    }

    override fun onPause() {
        super.onPause()

        requireView().findViewById<ImageView>(R.id.mediaImage).setOnClickListener(null)
        // Stops playback when the fragment leaves the foreground; for an image this is a no-op.
        stopVideoPlayer()
    }

    fun startVideoPlayer() {
        if(imageData.isVideo) {
            UtilGlide.startVideoPlayer(settings, imageData, null)
        }
    }

    fun stopVideoPlayer() {
        if(imageData.isVideo) {
            UtilGlide.stopVideoPlayer(settings)
        }
    }

    companion object {
        private val LOG_TAG = MediaFragment::class.java.simpleName
        private const val ARG_IMAGE_DATA = "imageData"
    }
}
