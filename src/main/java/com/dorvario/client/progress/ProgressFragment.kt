/*
 * Shows a non-cancelable dialog listing pending requests and downloads, with one row per
 * ProgressData in progressList. Callers add rows with addProgress or addDownloadProgress, which
 * append under a lock, notify the adapter and show the dialog on the current activity if it is not
 * already shown. finishedProgress or a row's cancel button removes a row, cancels its request
 * through RequestClient, and dismisses the dialog once the list is empty. Rows without a download
 * client use a plain layout; rows with one use a download layout whose binding attaches a listener
 * to the client and starts the download.
 */
package com.dorvario.client.progress

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvario.client.R
import com.dorvario.client.RequestClient
import com.dorvario.client.download.DownloadListener
import com.dorvario.client.download.FileDownloadClient
import com.dorvario.client.download.SimpleDownloadListener
import com.dorvario.core.DorvarioCoreApplication

class ProgressFragment : DialogFragment() {

    companion object {
        private val LOG_TAG: String = ProgressFragment::class.java.simpleName
    }

    /**
     * True from show() until onResume. show commits its transaction later, so isAdded is still
     * false in between, and this flag stops a second show.
     */
    private var isBeingAdded = false
    /**
     * Read directly by the adapter for its size and items, so every change must be followed by the
     * matching adapter notification.
     */
    val progressList = ArrayList<ProgressData>()
    private val fragmentTag : String = "PROGRESS_FRAGMENT"
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_progress, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.progressRecycler).adapter = ProgressAdapter()
        // Back presses and outside touches cannot close the dialog; it closes only when the last
        // row is removed.
        isCancelable = false
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        isBeingAdded = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // A window feature must be requested before content is added, so it is requested as soon
        // as the dialog exists.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    /**
     * Plain rows carry no download client, so getItemViewType gives them view type 0.
     */
    fun addProgress(loadingMessage: Int, requestTag: String) {
        addDownloadProgress(loadingMessage, requestTag, null, null)
    }

    fun addDownloadProgress(
        loadingMessage: Int,
        requestTag: String,
        fileDownloadClient: FileDownloadClient?,
        simpleDownloadListener: SimpleDownloadListener?
    ) {
        synchronized(this) {
            progressList.add(
                ProgressData(
                    loadingMessage,
                    requestTag,
                    fileDownloadClient,
                    simpleDownloadListener
                )
            )
            // The new item is always appended, so its index is lastIndex. Before the view exists
            // this call is skipped, and the adapter sees the full list when it is created in
            // onViewCreated.
            view?.findViewById<RecyclerView>(R.id.progressRecycler)?.adapter?.notifyItemInserted(
               progressList.lastIndex
            )
            displayProgress()
        }
    }

    /**
     * Removes only the first row with a matching tag; an unknown tag does nothing.
     */
    fun finishedProgress(requestTag: String) {
        for (index in progressList.indices) {
            val item = progressList[index]
            if (item.requestTag == requestTag) {
                 removeRequest(item, index)
                return
            }
        }
    }

    private fun getDataByTag(requestTag: String) : ProgressData? {
        for (index in progressList.indices) {
            val item = progressList[index]
            if (item.requestTag == requestTag) {
                return item
            }
        }
        return null
    }

    private fun removeRequest(position: Int) {
        removeRequest(progressList[position], position)
    }

    /**
     * Removal also cancels the request by tag, so finishing a request and cancelling it share this
     * path.
     */
    private fun removeRequest(progressData: ProgressData, position: Int) {
        synchronized(this) {
            progressList.remove(progressData)
            RequestClient.cancelRequest(progressData.requestTag)
            view?.findViewById<RecyclerView>(R.id.progressRecycler)?.adapter?.notifyItemRemoved(
                position
            )
            // Dismissal is posted to the view's queue so it runs after the removal notification,
            // and it is skipped if a row was added in the meantime. A dismiss that throws
            // IllegalStateException is ignored and leaves isBeingAdded unchanged.
            view?.findViewById<RecyclerView>(R.id.progressRecycler)
                ?.post {
                    if (progressList.isEmpty()) {
                        try {
                            dismissAllowingStateLoss()
                            isBeingAdded = false
                        } catch (e: IllegalStateException) {}
                    }
                }
        }
    }

    private fun displayProgress() {
        // Shows the dialog only when it has rows and is neither showing nor being shown. The tag
        // lookup also skips show when a fragment under the same tag is already attached.
        if (!isBeingAdded && !isAdded && progressList.isNotEmpty()) {
            val fragmentManager = DorvarioCoreApplication.getCurrentActivity().supportFragmentManager
            if (fragmentManager.findFragmentByTag(fragmentTag) == null) {
                try {
                    show(fragmentManager, fragmentTag)
                    isBeingAdded = true
                } catch (e : IllegalStateException) { }
            }
        }
    }

    inner class ProgressAdapter : RecyclerView.Adapter<RawProgressHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RawProgressHolder {
            val holder: RawProgressHolder
            if (viewType == 0) {
                holder = ProgressHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.listitem_progress, parent, false)
                )
            } else {
                holder = DownloadViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_download_progress, parent, false))
            }
            return holder
        }

        override fun getItemCount(): Int {
            return progressList.size
        }

        /**
         * Type 0 selects the plain row layout and type 1 the download row layout in
         * onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            return if (progressList[position].fileDownloadClient == null) 0 else 1
        }

        override fun onBindViewHolder(holder: RawProgressHolder, position: Int) {
            // The following block is order sensitive
            val item = progressList[position]
            // The tag is set first so that a download row's cancel can still find its data by tag
            // when its position is unknown.
            holder.requestTag = item.requestTag
            val loadingMessage = item.loadingMessage
            // A message id of 0 leaves the text as inflated, and an id the current activity cannot
            // resolve is ignored the same way.
            if (loadingMessage != 0) {
                try {
                    holder.message.text = DorvarioCoreApplication.getCurrentActivity().getString(loadingMessage)
                } catch (e : Resources.NotFoundException) {

                }
            }
            val fileDownloadClient = item.fileDownloadClient
            if (holder is DownloadViewHolder && fileDownloadClient != null) {
                holder.simpleDownloadListener = item.simpleDownloadListener
                // Each bind points the client's callbacks at this holder, so a rebound row takes
                // over progress updates; the executed check keeps a rebind from starting the
                // download twice.
                fileDownloadClient.downloadListener = holder.downloadListener
                if (fileDownloadClient.executed.not()) fileDownloadClient.downloadAsync()
            }
        }


    }

    abstract inner class RawProgressHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var requestTag : String = ""
        val message: TextView = itemView.findViewById(R.id.progressMessage)

        init {
            itemView.findViewById<View>(R.id.progressCancel).setOnClickListener { onItemClicked() }
        }

        open fun onItemClicked() {
            // NO_POSITION means the holder is no longer bound to a position, such as during removal.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                removeRequest(adapterPosition)
            }
        }
    }

    inner class ProgressHolder(itemView: View) : RawProgressHolder(itemView)

    inner class DownloadViewHolder(itemView: View) : RawProgressHolder(itemView) {
        val fileName: TextView = itemView.findViewById(R.id.downloadFileName)
        var simpleDownloadListener: SimpleDownloadListener?= null

        val downloadProgress: TextView = itemView.findViewById(R.id.downloadProgress)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        /**
         * Each holder has one listener, which onBindViewHolder hands to the row's download client.
         */
        val downloadListener: DownloadListener = ProgressItemDownloadListener(this)
        /**
         * When adapterPosition is NO_POSITION the list lookup throws, and the row is found by its
         * bound tag instead. The download is cancelled before the base class removes the row.
         */
        override fun onItemClicked() {
            var progressItem : ProgressData? = null
            try {
                progressItem = progressList[adapterPosition]
            } catch (e : IndexOutOfBoundsException) {
                progressItem = getDataByTag(requestTag)
            }

            if (progressItem != null) {
                progressItem.fileDownloadClient?.cancel(false)
            }
            super.onItemClicked()
        }
    }


}
