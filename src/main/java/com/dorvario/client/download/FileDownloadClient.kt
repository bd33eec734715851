/*
 * Downloads a list of server files on an AsyncTask, one after another into each file's directory,
 * skipping any whose local length already equals the size reported by the server and unpacking
 * those named .zip after download. Progress is kept in two byte counters: the constructor sums the
 * expected total, the background thread adds to the current count through onWorkDone, and
 * onProgressUpdate on the main thread turns them into a percentage for the listener. An
 * IOException on one file only marks that file as not downloaded, while any other exception ends
 * the loop and is reported once in onPostExecute. Cancellation is checked before each file, before
 * unzipping and between read chunks.
 */
package com.dorvario.client.download

import android.os.AsyncTask
import android.util.Log
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.utils.UtilStorage
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

class FileDownloadClient(
        private val serverFiles: ArrayList<IServerFile>
    ) : AsyncTask<Any, FileDownloadClient.MonitorUpdate, Boolean>() {

    /**
     * Convenience for one file; the list then has one element so downloadMultiple stays false.
     */
    constructor(serverFile: IServerFile) : this(arrayListOf(serverFile))

    companion object {
        private val LOG_TAG = FileDownloadClient::class.java.simpleName
    }

    /**
     * Must be set before the task runs to receive any callback; every callback checks it for null.
     */
    var downloadListener: DownloadListener? = null
    /**
     * Set by downloadAsync before execute; AsyncTask allows execute only once per instance, so a
     * second downloadAsync on the same object fails.
     */
    var executed: Boolean = false
        private set
    var showProgressbarWhileLoading = false

    /**
     * Counts only files actually fetched; skipped, failed or uncreated files are left out, and
     * this count is what onDownloadFinished receives.
     */
    private var countDownloaded: Int = 0
    /**
     * Written on the background thread and read in onPostExecute to choose between the exception
     * callback and the finished callback.
     */
    private var exception: Exception? = null
    private var downloadMultiple = false
    private var currentDownloadSize = 0L
    private var totalDownloadSize = 0L


    init {
        // Overrides the false initializer, so progress is published unless a caller sets the flag
        // to false after construction.
        this.showProgressbarWhileLoading = true
        if (serverFiles.size > 1) {
            this.downloadMultiple = true;
        }
        for(serverFile in serverFiles) {
            // Each file adds its server size plus 2, matching the two single units reported around
            // unzipping. Example: files of 998 and 500 bytes give 998 + 2 + 500 + 2 = 1502.
            totalDownloadSize += serverFile.getFileSize() + 2
        }
    }

    fun downloadAsync() {
        executed = true
        if (serverFiles.isEmpty()) {
            Log.d(LOG_TAG, "nothing to download")
        } else {
            Log.d(
                LOG_TAG,
                "start downloading " + serverFiles.size + " files in background."
            )
        }
        startExecute()
    }

    private fun startExecute() {
        execute()
    }

    override fun doInBackground(vararg unused: Any): Boolean? {

        // An empty list does no work; with no exception set, onPostExecute then reports 0 files.
        if (serverFiles.isEmpty()) {
            return null
        }

        Log.v(LOG_TAG, "running")
        try {
            for (serverFile: IServerFile in serverFiles) {

                // Checked before each file so a cancel stops the loop at a file boundary even when
                // no chunk is being read.
                if (isCancelled) {
                    return false
                }

                // Announces the next file name with zero work so the listener can show it before
                // any bytes arrive.
                doProgressUpdate(0, serverFile.getFileName())

                var downloaded = false
                try {
                    downloaded = downloadFromUrl(serverFile)
                } catch (e: IOException) {
                    Log.e(LOG_TAG, "Could not download file "
                            + serverFile.getFileUrl())
                    downloaded = false
                }

                if (downloaded) {

                    countDownloaded++

                    // check for zip and unzip
                    val filename = serverFile.getFileName()
                    // Only freshly downloaded files are unpacked; a zip skipped because its size
                    // already matched is left as it is.
                    if (filename.endsWith(".zip")) {

                        if (isCancelled) {
                            return false
                        }

                        val downloadPath = serverFile.getFileDir()
                        val dir = File(downloadPath)
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }

                        //Unzip it
                        val filePath = (dir.toString() + File.separator
                                + filename)
                        val destPath = dir.toString() + File.separator
                        Log.v(
                            LOG_TAG, "unzip File: " + "unzip(" + filePath
                                    + ", " + destPath + ")"
                        )
                        // Each end of the unpack adds one unit, together the 2 reserved per file
                        // in totalDownloadSize.
                        val unzipper = Unzip(filePath, destPath)
                        onWorkDone(1, serverFile.getFileName())
                        unzipper.unpack()
                        onWorkDone(1, serverFile.getFileName())
                    }
                }
            }
        } catch (e: Exception) {
            // Any non-IO exception, including one from unpacking, aborts the remaining files and
            // is kept for onPostExecute instead of being thrown.
            Log.e(LOG_TAG, "Some strange exception happend.", e)
            exception = e
        }

        // onPostExecute ignores this result and decides from exception alone.
        return null
    }

    override fun onProgressUpdate(vararg monitorUpdate: MonitorUpdate) {
        super.onProgressUpdate(*monitorUpdate)

        if (showProgressbarWhileLoading && null != downloadListener) {

            // Only the first update's message is used; the percentage comes from the shared
            // counters, not from update.workDone.
            val update = monitorUpdate[0]

            // Example: with totalDownloadSize 1502 and 751 counted, 751 × 100 / 1502 = 50, passed
            // on rounded to an Int.
            val percent = currentDownloadSize * 100f / totalDownloadSize

            downloadListener?.setWorkDone(Math.round(percent))
            downloadListener?.setDownloadNewFile(update.message)
            downloadListener?.onProgressUpdate()
        }
    }

    /**
     * AsyncTask calls this only for a task that was not cancelled; a cancelled task goes to
     * onCancelled instead.
     */
    override fun onPostExecute(response: Boolean?) {
        if (null != exception) {
            if (null != downloadListener) {
                downloadListener!!.onDownloadFinishedWithException(exception!!)
            }
        } else {
            doFinishCallback(countDownloaded)
        }
    }

    override fun onCancelled() {
        Log.w(LOG_TAG, "downloading files has been cancelled")
        if (null != downloadListener) {
            downloadListener!!.onDownloadCancelled()
        }
        super.onCancelled()
    }

    fun doCancel() {
        Log.d(LOG_TAG, "user cancel task")
        // Passing true lets AsyncTask interrupt the background thread; the loops also poll
        // isCancelled, and onCancelled then notifies the listener.
        cancel(true)
    }


    @Throws(IOException::class)
    private fun downloadFromUrl(serverFile: IServerFile): Boolean {

        val filename = serverFile.getFileName()
        val downloadPath = serverFile.getFileDir()
        val uri = serverFile.getFileUrl()

        val url = URL(uri)
        val file = File(downloadPath + File.separator + filename)



        // A false result counts as a failed file: the path is deleted and the file is not counted
        // as downloaded.
        if (!UtilStorage.createNewFile(DorvarioCoreApplication.getAppContext(), file)) {
            Log.e(LOG_TAG, "Could not create new file: " + file.getAbsolutePath())
            UtilStorage.deleteFile(downloadPath, filename)
            return false
        }

        val fileSize = file.length()
        val uriSize: Long = serverFile.getFileSize()
        // Equal sizes mean the file is already present; returning false keeps it out of
        // countDownloaded and out of unpacking.
        if (fileSize == serverFile.getFileSize()) {
            Log.d(
                LOG_TAG, "skip file: " + file + " (" + uriSize
                        + "  bytes)"
            )
            return false
        } else {
            Log.d(
                LOG_TAG,
                ("download file '" + file + "' because locale size ("
                        + fileSize + " bytes) differs from server size ("
                        + uriSize + " bytes)")
            )
        }

        val conn = url.openConnection()
        val ins = conn.getInputStream()
        val bis = BufferedInputStream(ins)

        // Only logged; progress relies on getFileSize, not on the content length the connection
        // reports.
        val downloadSize = conn.contentLength
        Log.d(LOG_TAG, "download size: " + downloadSize)

        val data = ByteArray(4096)

        val fileOutput = BufferedOutputStream(
            FileOutputStream(file)
        )

        try {
            var total: Long = 0
            var length: Int

            while (true) {
                length = bis.read(data)
                if(length==-1) break

                // Checked after each read; the partial file is deleted and the output closed
                // before returning, and the finally block then closes both streams.
                if (isCancelled) {
                    Log.d(LOG_TAG, "download cancelled")
                    UtilStorage.deleteFile(downloadPath, filename)
                    fileOutput.close()
                    return false
                }

                total += length.toLong()
                // With a known size above 1, each chunk is counted as it arrives; otherwise the
                // declared size is added once after the loop, so a size of 0 adds nothing.
                if (serverFile.getFileSize() > 1) {
                    onWorkDone(length.toLong(), serverFile.getFileName())
                }

                Log.d(LOG_TAG, "downloading : " + total + " of " + downloadSize)

                fileOutput.write(data, 0, length)
                fileOutput.flush()
            }

            if (serverFile.getFileSize() <= 1) {
                onWorkDone(serverFile.getFileSize(), serverFile.getFileName())
            }
            fileOutput.flush()
        } finally {
            fileOutput.close()
            bis.close()
        }

        return true
    }

    private fun onWorkDone(workDone: Long, message: String) {
        // Runs on the background thread, while onProgressUpdate reads this total on the main
        // thread.
        this.currentDownloadSize += workDone
        doProgressUpdate(workDone, message)
    }

    private fun doProgressUpdate(workDone: Long, message: String = "") {
        // With progress off nothing is published, but onWorkDone still advances
        // currentDownloadSize.
        if (showProgressbarWhileLoading) {
            publishProgress(MonitorUpdate(workDone, message))
        }
    }

    private fun doFinishCallback(countDownloaded: Int) {
        if (null != downloadListener) {
            downloadListener!!.onDownloadFinished(countDownloaded)
        }
    }

    /**
     * Carries one step's work in bytes or units and the name of the file being processed.
     */
    inner class MonitorUpdate(val workDone: Long, val message: String = "")
}
