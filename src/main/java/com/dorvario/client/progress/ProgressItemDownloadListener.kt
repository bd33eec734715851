package com.dorvario.client.progress

import com.dorvario.client.download.DownloadListener

/**
 * Shows a download's progress in its row and hands the end of the download on to the caller's
 * listener. A finished or failed download removes its row; a cancelled one was removed by the
 * click that cancelled it.
 */
class ProgressItemDownloadListener(
    private val holder: ProgressFragment.DownloadViewHolder
) : DownloadListener {

    override fun setWorkDone(percent: Int) {
        // The bar takes the value as it is, so the bar's maximum must be 100 for it to fill.
        holder.progressBar.progress = percent
        // For 42, the text reads "42 %".
        holder.downloadProgress.text = "$percent %"
    }

    override fun setDownloadNewFile(fileName: String) {
        holder.fileName.text = fileName
    }

    override fun onProgressUpdate() {
        // The row already shows the values set just before
    }

    override fun onDownloadFinished(countDownloaded: Int) {
        // The caller's listener hears the end first; only then does the row remove itself.
        holder.simpleDownloadListener?.onDownloadFinished(countDownloaded)
        holder.onItemClicked()
    }

    override fun onDownloadFinishedWithException(e: Exception) {
        holder.simpleDownloadListener?.onDownloadFinishedWithException(e)
        holder.onItemClicked()
    }

    /**
     * The row is not removed here, because the click that cancelled the download already removed
     * it.
     */
    override fun onDownloadCancelled() {
        holder.simpleDownloadListener?.onDownloadCancelled()
    }
}
