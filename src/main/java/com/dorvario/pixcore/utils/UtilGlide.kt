/*
 * Shows images and videos in the views held by an ImageToLoadSettings, using Glide for still
 * images and a VideoView for local video files. loadImage is the entry point: it resets the view
 * to its pre-loading look, records whether the local file exists, and then loads the local file,
 * loads the remote URL, or asks the download listener to fetch the file and calls loadImage again.
 * Each Glide request carries a thumbnail request, a disk-cache strategy and, when configured, an
 * error placeholder, a size override, a rotation and a signature. The settings object is shared
 * state: fileExists, rotation, signature and downloadImage are written by loadImage and read by
 * the later calls.
 */
package com.dorvario.pixcore.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.util.Log
import android.view.View
import android.widget.MediaController

import androidx.core.content.ContextCompat

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.dorvario.core.callbacks.CallReturnBool
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.utils.UtilStorage
import com.dorvario.espotoquiz.system.DrawableUtil
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings

import java.io.UnsupportedEncodingException
import java.security.MessageDigest

object UtilGlide {
    private val LOG_TAG = UtilGlide::class.java.name

    /**
     * Callbacks fired from the Glide listeners: onThumbReady when the thumbnail request delivers,
     * onResourceReady when the full image does.
     */
    interface OnGlideLoadListener {
        fun onResourceReady()
        fun onThumbReady()
    }

    /**
     * Glide cache key wrapping a string: equal strings give equal keys and equal hashes, so a
     * changed string makes Glide skip the earlier cached entry.
     */
    private class StringSignature(private val signature: String) : Key {

        override fun hashCode(): Int {
            return this.signature.hashCode()
        }

        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            try {
                messageDigest.update(signature.toByteArray(charset("UTF-8")))
            } catch (e: UnsupportedEncodingException) {
                Log.e(LOG_TAG, "", e)
            }
        }

        override fun equals(other: Any?): Boolean {
            // Equality requires the exact same runtime class, then compares the wrapped strings,
            // which matches hashCode.
            if (other != null && this.javaClass == other.javaClass) {
                if (this === other) {
                    return true
                } else {
                    return signature == (other as StringSignature).signature
                }
            } else {
                return false
            }
        }

        override fun toString(): String {
            return "StringSignature{" + "signature='" + signature + '\'' + '}'.toString()
        }
    }

    /**
     * Rotates the whole source bitmap by the angle in degrees, with filtering; createBitmap sizes
     * the result to the rotated bounds, so 90 degrees turns a 400x300 bitmap into 300x400.
     */
    private class RotateTransformation(private val rotateRotationAngle: Float) : BitmapTransformation() {

        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(rotateRotationAngle)

            return Bitmap.createBitmap(
                toTransform,
                0,
                0,
                toTransform.width,
                toTransform.height,
                matrix,
                true
            )
        }

        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            // The angle is part of the cache key, so the same image rotated by 90 and by 180 is
            // cached separately, for example under "rotate90.0".
            messageDigest.update(("rotate$rotateRotationAngle").toByteArray())
        }
    }

    /**
     * Decodes a file off the main thread, sampled against a 2048 by 2048 bound, then on the main
     * thread sets the bitmap and hides the loading indicator.
     */
    private class LoadImagesAsyncTask(private val settings: ImageToLoadSettings, private val imagePath: String) : AsyncTask<Void, Void, Boolean>() {

        private var drawable: Bitmap? = null

        override fun doInBackground(vararg params: Void?): Boolean? {
            drawable = DrawableUtil.decodeSampledBitmapFromFile(imagePath, 2048f, 2048f)
            // The result is always null; the bitmap reaches onPostExecute through the drawable
            // field.
            return null
        }

        override fun onPostExecute(unused: Boolean?) {
            settings.imageView?.setImageBitmap(drawable)
            settings.loadingIndicator?.visibility = View.GONE
        }
    }

    /**
     * Returns without touching anything when there is no image view; otherwise it mutates the
     * settings (rotation, fileExists, downloadImage, signature) before picking a loading path.
     */
    fun loadImage(imageData: ImageData, setter: ImageToLoadSettings, listener: OnGlideLoadListener? = null) {

        if (setter.imageView == null) {
            return
        }

        setter.imageView?.setBackgroundColor(ContextCompat.getColor(setter.context, setter.backgroundColorPreLoading))
        setter.loadingIndicator?.visibility = View.VISIBLE

        setter.rotation = imageData.rotation
        val file = imageData.file
        // A local file clears downloadImage so later calls never download again, and its
        // modification time becomes the signature, so a file last modified at 1234 ms gives
        // "1234".
        setter.fileExists = if (UtilStorage.checkIfFileExistsAndIsNotDir(file)) {
            if (setter.downloadImage) setter.downloadImage = false
            if (setter.isUseSignature) setter.signature = file.lastModified().toString()
            true
        } else false
        // An empty local path ends loading here: default background, placeholder if one is set,
        // and no Glide request.
        if (imageData.absoluteFilePath().isEmpty()) {
            setter.loadingIndicator?.visibility = View.GONE
            setter.imageView?.setBackgroundColor(ContextCompat.getColor(setter.context, setter.backgroundColorDefault))
            if (setter.placeHolderRes != 0) setter.imageView?.setImageDrawable(ContextCompat.getDrawable(setter.context, setter.placeHolderRes))
            return
        }
        // Local file: set up video or load image; missing file with downloadImage set, or a video
        // with a video view: download first; otherwise load from the remote URL, since fileExists
        // is false.
        if (setter.fileExists) {
            if (imageData.isVideo) setUpVideoView(imageData, setter, listener)
            else loadTheImage(imageData, setter, listener)

        } else if (setter.downloadImage || (imageData.isVideo && setter.videoView != null)) {
            downloadMedia(imageData, setter, listener)
        } else loadTheImage(imageData, setter, listener)
    }

    /**
     * The callback runs only when the file is missing; if it returns false the play button comes
     * back and the spinner hides, while a null callback or a true result leaves the spinner
     * showing.
     */
    fun startVideoPlayer(setter: ImageToLoadSettings, imageData: ImageData, callback: CallReturnBool?) {
        if (setter.videoView == null) return
        setter.videoPlayButton?.visibility = View.GONE
        setter.loadingIndicator?.visibility = View.VISIBLE

        if (UtilStorage.checkIfFileExistsAndIsNotDir(imageData.file)) {
            startTheVideo(imageData, setter)
        } else {
            if (callback != null && !callback.call()) {
                if (setter.videoPlayButton != null) {
                    setter.videoPlayButton?.visibility = View.VISIBLE
                    setter.loadingIndicator?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Also the completion listener set in startTheVideo; the play button reappears only if the
     * last loadImage found the file.
     */
    fun stopVideoPlayer(setter: ImageToLoadSettings) {
        setter.videoView?.stopPlayback()
        setter.videoView?.visibility = View.GONE
        setter.videoView?.setOnCompletionListener(null)
        setter.imageView?.visibility = View.VISIBLE
        if (setter.fileExists) setter.videoPlayButton?.visibility = View.VISIBLE
        else setter.videoPlayButton?.visibility = View.GONE

    }

    /**
     * The main request takes the local path when the file exists, else the remote URL, and shows
     * the thumbnail request's result until it finishes.
     */
    private fun loadTheImage(imageData: ImageData, setter: ImageToLoadSettings, listener: OnGlideLoadListener?) {
        setter.imageView?.let {
            val imagePath =
                if (setter.fileExists) imageData.absoluteFilePath()
                else imageData.absoluteFileUrl()

            val requestOptions = getRequestOptions(setter)


            setter.requestManager.load(imagePath)
                .thumbnail(getThumbRequestBuilder(imageData.absoluteThumbUrl(), setter, listener))
                .apply(checkImageSize(requestOptions, setter))
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        setter.loadingIndicator?.visibility = View.GONE
                        // Returning false lets Glide still apply the error placeholder from
                        // getRequestOptions to the view.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        setter.loadingIndicator?.visibility = View.GONE
                        setter.imageView?.setBackgroundColor(ContextCompat.getColor(setter.context, setter.backgroundColorDefault))
                        listener?.onResourceReady()
                        // Returning false lets Glide put the resource into the view itself.
                        return false
                    }
                })
                .into(it)
        }
    }

    /**
     * With no download listener nothing happens and the loading indicator stays visible; on
     * completion the second loadImage sees the file, so fileExists is true and no further download
     * is asked for.
     */
    private fun downloadMedia(imageData: ImageData, setter: ImageToLoadSettings, listener: OnGlideLoadListener?) {
        // Once the download has finished, load the now local file
        setter.downloadListener?.onNeedDownload(imageData, Callback {
            if (UtilStorage.checkIfFileExistsAndIsNotDir(imageData.file)) loadImage(imageData, setter, listener)
            else setter.loadingIndicator?.visibility = View.GONE
        })
    }

    /**
     * A blank thumbnail URL yields null, which Glide treats as no thumbnail.
     */
    private fun getThumbRequestBuilder(thumbUri: String, setter: ImageToLoadSettings, listener: OnGlideLoadListener?): RequestBuilder<Drawable>? {
        val thumbImageToLoad =
            if (thumbUri.isNotBlank()) {
                setter.requestManager
                    .load(thumbUri)
                    .apply(checkImageSize(RequestOptions(), setter))
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            listener?.onThumbReady()
                            return false
                        }
                    })
            } else null
        return thumbImageToLoad
    }

    private fun getRequestOptions(setter: ImageToLoadSettings): RequestOptions {
        var requestOptions = RequestOptions()
            .diskCacheStrategy(setter.diskCacheStrategy)
        if (setter.placeHolderRes != 0) requestOptions = requestOptions.error(setter.placeHolderRes)
        // The signature is applied only to local files, so remote URLs keep Glide's default cache
        // key.
        if (setter.isUseSignature && setter.fileExists) requestOptions = requestOptions.signature(StringSignature(setter.signature))
        if (setter.rotation != 0) requestOptions = requestOptions.transform(RotateTransformation(setter.rotation.toFloat()))
        return requestOptions
    }

    /**
     * The size is overridden only when both sides are non-zero; width 300 with height 0 leaves
     * Glide sizing to the target view.
     */
    private fun checkImageSize(options: RequestOptions = RequestOptions(), setter: ImageToLoadSettings): RequestOptions {
        var finalOptions = options
        if (setter.width != 0 && setter.height != 0) {
            finalOptions = finalOptions.override(setter.width, setter.height)
        }
        return finalOptions
    }

    /**
     * The image view first shows the still image, while the play button and a MediaController
     * anchored to the video view get ready for startVideoPlayer.
     */
    private fun setUpVideoView(imageData: ImageData, setter: ImageToLoadSettings, listener: OnGlideLoadListener?) {
        loadTheImage(imageData, setter, listener)

        setter.videoPlayButton?.visibility = View.VISIBLE
        if (setter.videoView != null) {
            val mediaController = MediaController(setter.context)
            mediaController.setAnchorView(setter.videoView)
            setter.videoView?.setMediaController(mediaController)
        } else {
            Log.w(LOG_TAG, "VIDEO NOT AVAILABLE")
        }
    }

    /**
     * The file is checked again because it can vanish between setup and play; on success the image
     * view hides, and when playback ends stopVideoPlayer restores it.
     */
    private fun startTheVideo(imageData: ImageData, setter: ImageToLoadSettings) {
        if (!UtilStorage.checkIfFileExistsAndIsNotDir(imageData.file)) {
            setter.videoPlayButton?.visibility = View.GONE
            setter.loadingIndicator?.visibility = View.GONE
            Log.w(LOG_TAG, "VIDEO DOES NOT EXIST")
        } else {
            val uri = Uri.parse(imageData.absoluteFilePath())
            setter.imageView?.visibility = View.GONE
            setter.loadingIndicator?.visibility = View.GONE
            setter.videoView?.let {
                it.setOnCompletionListener { stopVideoPlayer(setter) }
                it.visibility = View.VISIBLE
                it.requestFocus()
                it.setVideoURI(uri)
                it.start()
            }
        }
    }
}
