/*
 * Routes app requests through one shared singleton: sendRequest tags each call, optionally
 * registers a progress entry under that tag, and then either parks the request in the offline
 * queue or hands it straight to a Volley queue. Queued entries come back through the queue
 * listener into the same send path, so direct and deferred requests are built and retried the same
 * way. File downloads bypass Volley and run on a FileDownloadClient, started either by the
 * progress fragment or directly. The tag returned by every entry point is the key that
 * cancelRequest later uses against both the Volley queue and the offline queue.
 */
package com.dorvario.client

import android.os.SystemClock
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.dorvario.client.download.FileDownloadClient
import com.dorvario.client.download.IServerFile
import com.dorvario.client.download.SimpleDownloadListener
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.interfaces.OfflineQueueHandlerInterface
import com.dorvario.client.interfaces.OfflineRequestObjectInterface
import com.dorvario.client.interfaces.RequestInterface
import com.dorvario.client.interfaces.Response
import com.dorvario.client.interfaces.ResponseHandler
import com.dorvario.client.interfaces.UseCaseInterface
import com.dorvario.client.progress.ProgressFragment
import com.dorvario.client.queue.OfflineQueue
import com.dorvario.client.requests.MyJsonObjectRequest
import com.dorvario.client.responses.CoreResponse
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.utils.StringHelper
import java.util.ArrayList
import java.util.HashMap

object RequestClient : RequestInterface {

    private val LOG_TAG = RequestClient::class.java.simpleName
    private const val DEFAULT_REQUEST_METHOD = Request.Method.POST

    /**
     * Resolved on first use, so the application object must exist before any request or queue
     * call; requestQueue below depends on it and is created lazily for the same reason.
     */
    internal val appContext: DorvarioCoreApplication by lazy { DorvarioCoreApplication.getAppContext() }
    private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(appContext) }
    /**
     * Created eagerly with the object and shared by every request; its entries are keyed by
     * request tag.
     */
    private val progressFragment = ProgressFragment()

    /**
     * The listener is how the offline queue sends a stored request: it calls send with the stored
     * tag, so a deferred request keeps the tag returned to the caller and cancelRequest and the
     * progress callback still match it.
     */
    private val offlineQueue: OfflineQueue by lazy { OfflineQueue(object : OfflineQueue.QueueListener {
        override fun <R : Response> sendOfflineRequest(useCase: UseCaseInterface, parameters: HashMap<String, String>,
                                                       requestTag: String, handler: ResponseHandler<R>) {
            send(useCase, parameters, handler, requestTag)
        }
    }) }

    /** use case function */
    override fun <R : Response> sendRequest(useCase: UseCaseInterface,
                                            params: HashMap<String, String>?,
                                            handler: ResponseHandler<R>): String {
        // be sure params is at least a collection
        val parameters = if (null != params) params else HashMap()

        // The tag is made before routing so all three branches below and the caller share the same
        // key.
        val requestTag = getNewRequestTag(useCase.requestName)
        if (handler.showProgress) {
            // show progress with selected loading message
            progressFragment.addProgress(useCase.loadingMessage, requestTag)
        }

        // A pending upload path wins over lazySending: any non-empty path is queued together with
        // the file, whatever the use case says. In both queued branches onOfflineException tells
        // the handler that nothing was sent yet.
        if (handler.pathOfFileToUpload.length > 0) {
            Log.d(LOG_TAG, "ADD FILE UPLOAD TO QUEUE")
            offlineQueue.addToQueue(useCase, parameters, requestTag, handler.pathOfFileToUpload)
            handler.onOfflineException(OfflineException("File will be send offline", null))
        } else if (useCase.lazySending) {
            Log.d(LOG_TAG, "SEND LAZY")
            offlineQueue.addToQueue(useCase, parameters, requestTag)
            handler.onOfflineException(OfflineException("Added request to offline queue", null))
        } else {
            Log.d(LOG_TAG, "SEND SYNC")
            // Only this branch reaches Volley immediately.
            send(useCase, parameters, handler, requestTag)
        }
        // return requestTag for further handling for developer
        return requestTag
    }

    fun downloadFile(
        useCase: UseCaseInterface,
        fileToDownload: IServerFile,
        downloadListener: SimpleDownloadListener,
        showProgress: Boolean = true): String {

        // Wraps the single file in a one-element list so both entry points share one tag and
        // progress path.
        return downloadFiles(useCase, arrayListOf(fileToDownload), downloadListener, showProgress)
    }

    fun downloadFiles(
        useCase: UseCaseInterface,
        filesToDownload: ArrayList<IServerFile>,
        downloadListener: SimpleDownloadListener,
        showProgress: Boolean = true): String {

        // Same tag scheme as sendRequest; the download itself is not added to the Volley queue.
        val requestTag = getNewRequestTag(useCase.requestName)

        val fileDownloadClient = FileDownloadClient(filesToDownload)

        // With progress, the client and listener are handed to the progress fragment; without it
        // the listener must be set before downloadAsync, because the task's callbacks read
        // downloadListener when they fire.
        if (showProgress) {
            // show progress with selected loading message
            progressFragment.addDownloadProgress(useCase.loadingMessage, requestTag, fileDownloadClient, downloadListener)
        } else {
            fileDownloadClient.downloadListener = downloadListener
            fileDownloadClient.downloadAsync()
        }

        // return requestTag for further handling for developer
        return requestTag
    }

    /** queue handling */
    override fun getFirstRequest(): OfflineRequestObjectInterface? {
        return offlineQueue.getFirstRequest()
    }

    override fun cancelRequest(requestTag: String) {
        Log.d(LOG_TAG, "Cancelling request with the tag = " + requestTag)
        // Cancels in both places because the tag may belong to a request already handed to Volley
        // or one still waiting offline.
        requestQueue.cancelAll(requestTag)
        offlineQueue.cancelInQueue(requestTag)
    }

    override fun setQueueHandler(handler: OfflineQueueHandlerInterface<CoreResponse>) {
        offlineQueue.setQueueHandler(handler)
    }

    override fun startQueue() {
        offlineQueue.startQueue()
    }

    override fun stopQueue() {
        offlineQueue.stopQueue()
    }

    override fun clearQueue() {
        // Empties stored requests, then cancels every Volley request, including direct ones that
        // never passed through the offline queue.
        offlineQueue.clearQueue()
        // cancel every pending request
        requestQueue.cancelAll(RequestQueue.RequestFilter { true })
    }

    override fun queueIsEmpty(): Boolean {
        return offlineQueue.queueIsEmpty()
    }

    override fun queueGetSize(): Int {
        return offlineQueue.queueGetSize()
    }

    /**
     * A null use case is passed on to the offline queue unchanged; what it selects is decided
     * there.
     */
    override fun queueGetAll(useCase: UseCaseInterface?): ArrayList<OfflineRequestObjectInterface> {
        return offlineQueue.queueGetAll(useCase)
    }

    override fun queueContains(useCase: UseCaseInterface, key: String): Boolean {
        return offlineQueue.queueContains(useCase, key)
    }

    override fun queueContains(useCase: UseCaseInterface): Boolean {
        return offlineQueue.queueContains(useCase)
    }

    override fun queueToString(): String {
        return offlineQueue.queueToString()
    }


    /** internal methods */
    fun showAllCurrentRequests() {
        // Only entries added with progress shown appear in this list.
        Log.d(LOG_TAG, "---" + progressFragment.progressList)
    }

    internal fun <R : Response> send(useCase: UseCaseInterface,
                                     parameters: HashMap<String, String>,
                                     handler: ResponseHandler<R>,
                                     requestTag: String) {

        // The last argument is the callback that clears this tag's progress entry; it is passed
        // even when no entry was added for the tag.
        val jsonRequest = MyJsonObjectRequest(
            DEFAULT_REQUEST_METHOD,
            useCase,
            parameters,
            handler,
            { progressFragment.finishedProgress(requestTag) })
        jsonRequest.tag = requestTag

        // DefaultRetryPolicy takes initial timeout in milliseconds, retry count and backoff
        // multiplier; Volley adds timeout × multiplier per retry, so the one retry waits 120 000
        // ms after a 60 000 ms first attempt.
        jsonRequest.retryPolicy = DefaultRetryPolicy(
            60000, // timeout
            1, // max num of retries
            1f); // backoff multiplier


        // Adding request to request queue
        requestQueue.add(jsonRequest)
    }

    private fun getNewRequestTag(requestName: String): String {
        // Joins name, milliseconds since boot and six random characters with '+', e.g. a use case
        // named login at 52310 ms gives login+52310+ followed by the random part; the suffix keeps
        // two calls in the same millisecond apart.
        return requestName + "+" + SystemClock.elapsedRealtime() + "+" + StringHelper.getRandomString(6)
    }
}
