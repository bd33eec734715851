/*
 * Shows either a video through DorvarioVideoFullscreenWebView or a caller-supplied customView in a
 * dialog that fills the screen. Callers set the source or customView before the view is created;
 * onCreateView then prefers the video and otherwise swaps the web view out for customView.
 * Orientation follows the sensor while shown and returns to portrait on dismissal, after which the
 * listener is told.
 */
package com.dorvario.webview

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import android.content.DialogInterface

class FullscreenFragment : DialogFragment() {

    companion object {
        private val LOG_TAG = FullscreenFragment::class.java.simpleName
    }

    private var videoSource = ""
    var customView: View? = null
    var listener: FullscreenListener? = null
    private var fullscreenWebView: DorvarioVideoFullscreenWebView? = null
    private var fullscreenParentView: RelativeLayout? = null

    /**
     * Clearing customView lets the video take over; before onCreateView the source is only stored,
     * afterwards it also goes to the existing web view.
     */
    fun setVideoSource(videoSource: String) {
        this.videoSource = videoSource
        fullscreenWebView?.setVideoSource(videoSource)
        customView = null
    }

    interface FullscreenListener {
        fun onDismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogFullscreen)

        activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.fragment_fullscreen_webview, null)
        fullscreenWebView = rootView.findViewById(R.id.fullscreenWebView)

        // A non-empty source wins over customView; a customView set after this point is not shown.
        if (videoSource.isNotEmpty()) {
            fullscreenWebView?.setVideoSource(videoSource)
        } else if (customView != null) {
            fullscreenParentView = rootView.findViewById(R.id.fullscreenParentView)
            fullscreenParentView?.visibility = View.VISIBLE
            // The web view is taken out so customView fills the parent alone, centred and matched
            // to its size.
            fullscreenParentView?.removeView(fullscreenWebView)
            val relativeParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

            customView!!.setBackgroundColor(ContextCompat.getColor(context!!, R.color.black))
            fullscreenParentView?.addView(customView, relativeParams)
        }

        return rootView
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null && dialog.window != null) {
            // Widens the dialog window to the full screen once it exists.
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwards the fragment's resume and pause to the web view.
        fullscreenWebView?.onResume()
        fullscreenParentView?.requestLayout()
    }

    override fun onPause() {
        super.onPause()
        fullscreenWebView?.onPause()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Restores portrait before the dismissal runs, then notifies the listener last.
        activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onDismiss(dialog)
        listener?.onDismiss()
    }
}
