/*
 * Stores requests in an ObjectBox box and sends them one at a time on a background HandlerThread
 * while the network is up. addToQueue saves a request and calls startOrResumeQueue, which posts
 * run when the queue is online, not stopped, not empty and not running. run takes the head request
 * from getFirstRequest and passes it to the listener with a ResponseHandler. Each callback ends in
 * postSendingRequest, which removes the request or counts a retry, clears isRunning and calls
 * startOrResumeQueue again. That loop goes on until the box is empty, the network drops, stopQueue
 * is called or the head request is held back.
 */
package com.dorvario.client.queue

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.interfaces.OfflineQueueHandlerInterface
import com.dorvario.client.interfaces.OfflineQueueInterface
import com.dorvario.client.interfaces.OfflineRequestObjectInterface
import com.dorvario.client.interfaces.Response
import com.dorvario.client.interfaces.ResponseHandler
import com.dorvario.client.interfaces.UseCaseInterface
import com.dorvario.client.responses.CoreResponse
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.connectivity.Connectivity
import com.dorvario.connectivity.NetworkStateReceiver
import com.dorvario.core.DorvarioCoreApplication
import com.google.gson.JsonObject
import io.objectbox.Box
import io.objectbox.kotlin.query
import java.util.ArrayList
import java.util.HashMap

class OfflineQueue(
    private var listener: QueueListener
) : Runnable, OfflineQueueInterface, NetworkStateReceiver.NetworkStateReceiverListener {
    companion object {
        private val LOG_TAG: String = OfflineQueue::class.java.simpleName
    }

    /**
     * One looper thread carries every send; it is started lazily on the first post.
     */
    private val handlerThread = HandlerThread("QueueThread")
    private var backgroundHandler: Handler? = null

    /**
     * Written from the handler thread and read by other callers, hence volatile;
     * startOrResumeQueue sets it before posting, and postSendingRequest or an empty run clears it.
     */
    @Volatile
    var isRunning = false
    /**
     * Both flags only gate startOrResumeQueue; clearing either does not cancel a request already
     * handed to the listener.
     */
    private var isOnline = false
    private var shouldStop = false

    private var queueBox: Box<OfflineRequestObject>? = null
    /**
     * Counts consecutive failures and is shared by the whole queue; it is reset whenever a request
     * is removed.
     */
    private var retryCount = 0
    private var queueHandler: OfflineQueueHandlerInterface<CoreResponse>? = null

    /**
     * isOnline starts false, so nothing is sent until networkAvailable is called.
     */
    init {
        initBox()
        NetworkStateReceiver.init(DorvarioCoreApplication.getAppContext(),this)
    }

    private fun initBox() {
        queueBox = MyObjectBox.builder()
            .androidContext(DorvarioCoreApplication.getAppContext())
            .name(LOG_TAG)
            .build()
            .boxFor(OfflineRequestObject::class.java)
    }

    /**
     * A null head request stops the loop here with nothing rescheduled; it resumes only when
     * addToQueue, startQueue or networkAvailable triggers startOrResumeQueue again.
     */
    override fun run() {
        isRunning = true
        if (queueBox == null) {
            initBox()
        }

        val requestObject: OfflineRequestObject? = getFirstRequest()

        if (requestObject != null) {
            sendNewRequest(requestObject)
        } else {
            Log.e(LOG_TAG, "Queue database returned null")
            isRunning = false
        }
    }

    /**
     * Every callback except onSuccess ends in postSendingRequest, and that call is what keeps the
     * queue moving.
     */
    private fun sendNewRequest(requestObject: OfflineRequestObject) {
        listener.sendOfflineRequest(requestObject,
            requestObject.parameters,
            requestObject.requestTag,
            object : ResponseHandler<CoreResponse> {
                override val doWorkerResponseOnly: Boolean = true

                override val pathOfFileToUpload: String = requestObject.pathOfFileToUpload

                override fun createResponse(jsonObject: JsonObject): CoreResponse {
                    return CoreResponse(jsonObject)
                }

                override fun onSuccess(response: CoreResponse) {
                    // Not used, results are handled in onWorkerSuccess
                }

                override fun onWorkerSuccess(response: CoreResponse) {
                    queueHandler?.onWorkerSuccess(requestObject, response)
                    postSendingRequest(requestObject, response)
                }

                override fun onErrorResponse(errorResponse: ErrorResponse) {
                    queueHandler?.onErrorResponse(requestObject, errorResponse)
                    postSendingRequest(requestObject, errorResponse = errorResponse)
                }

                override fun onAuthException(
                    exception: AuthFailedException,
                    errorResponse: ErrorResponse?
                ) {
                    queueHandler?.onAuthException(requestObject, exception, errorResponse)
                    postSendingRequest(requestObject, exception = exception, errorResponse = errorResponse)
                }

                // Offline failures are not passed to queueHandler; the request stays stored and no
                // retry is counted.
                override fun onOfflineException(offlineException: OfflineException): Boolean {
                    postSendingRequest(requestObject, exception = offlineException)
                    return true
                }

                override fun onException(exception: ClientException) {
                    queueHandler?.onException(requestObject, exception)
                    postSendingRequest(requestObject, exception = exception)
                }
            })
    }

    /**
     * Example: a request that fails with a plain ClientException raises retryCount on each pass, 1
     * through 11; on the eleventh it passes 10 and is dropped. OfflineException and
     * AuthFailedException never raise the count, so such a request stays until it succeeds or gets
     * an error response. An error response drops the request at once.
     */
    private fun postSendingRequest(
        requestObject: OfflineRequestObject,
        response: CoreResponse? = null,
        errorResponse: ErrorResponse? = null,
        exception: ClientException? = null
    ) {
        if (exception != null) {
            // Just try again later
            if (exception !is OfflineException && exception !is AuthFailedException) {
                retryCount++
            }
            Log.w(LOG_TAG, "---Could not send request", exception)
        } else if (errorResponse != null) {
            Log.w(LOG_TAG, "---Server responded with an error:")
            Log.w(LOG_TAG, "---$errorResponse")
            // Requests with these errors can never be true, remove so we can try the next
            queueBox?.remove(requestObject)
            retryCount = 0
        } else if (response == null) {
            retryCount++
            Log.e(LOG_TAG, "---Response is null!")
        } else {
            // We got a good response
            queueBox?.remove(requestObject)
            retryCount = 0
        }

        // A failed request is not removed, so the next run picks it up again right away if the
        // queue is still online and not stopped.
        if (retryCount > 0) {
            Log.w(LOG_TAG, "---Repeated error with request: $requestObject")
            Log.w(LOG_TAG, "---Retry request count: $retryCount")

            if (retryCount > 10) {
                Log.w(LOG_TAG, "---Remove request after 10 failed attempts: $requestObject")
                queueBox?.remove(requestObject)
                retryCount = 0
            }
        }

        // Must be cleared before resuming, or the isRunning check in startOrResumeQueue would
        // refuse to post the next run.
        isRunning = false
        startOrResumeQueue()
    }

    override fun addToQueue(
        useCase: UseCaseInterface,
        params: HashMap<String, String>,
        requestTag: String,
        fileToUpload: String
    ) {
        Log.d(LOG_TAG, "adding new request to queue " + useCase)
        queueBox?.put(OfflineRequestObject(useCase, params, requestTag, fileToUpload))
        startOrResumeQueue()
    }

    /**
     * The ascending order on pathOfFileToUpload puts requests with an empty path before file
     * uploads. So a null return for a file request means no plain request is waiting, and the
     * queue waits for a fast connection.
     */
    override fun getFirstRequest(): OfflineRequestObject? {
        val result: OfflineRequestObject? = queueBox?.query { order(OfflineRequestObject_.pathOfFileToUpload) }?.findFirst()
        if (result != null) {
            // Special case: Request with file needs a fast connection
            if (result.pathOfFileToUpload.isNotEmpty() && !Connectivity.hasFastConnection(DorvarioCoreApplication.getAppContext())) {
                Log.w(LOG_TAG, "Request has a file but we currently don't have fast connection $result")
                return null
            }
        } else if (queueBox != null) {
            Log.e(LOG_TAG, "Queue database returned null")
        }
        return result
    }

    /**
     * Removes every stored request with this tag; no match removes nothing.
     */
    override fun cancelInQueue(requestTag: String) {
        val requestObjects = queueBox?.query { equal(OfflineRequestObject_.requestTag, requestTag) }?.find()
        queueBox?.remove(requestObjects)
    }

    override fun setQueueHandler(handler: OfflineQueueHandlerInterface<CoreResponse>) {
        queueHandler = handler
    }

    override fun startQueue() {
        shouldStop = false
        startOrResumeQueue()
    }


    /**
     * Synchronized because network callbacks, addToQueue and the handler thread can all call it,
     * and only one run may be posted at a time.
     */
    @Synchronized
    private fun startOrResumeQueue() {
        if (isOnline && !shouldStop && !queueIsEmpty() && !isRunning) {
            if (backgroundHandler == null) {
                if (!handlerThread.isAlive) {
                    handlerThread.priority = Thread.MAX_PRIORITY
                    handlerThread.start()
                }
                // Created once and reused, bound to the HandlerThread's looper.
                backgroundHandler = Handler(handlerThread.looper)
            }
            // Marked here, not when the run starts, so no caller in between posts a second run.
            isRunning = true
            backgroundHandler?.post(this)
        }
    }

    override fun stopQueue() {
        shouldStop = true
    }

    override fun clearQueue() {
        queueBox?.removeAll()
    }

    override fun queueIsEmpty(): Boolean {
        // A missing box counts as empty, which keeps startOrResumeQueue from posting.
        return queueBox?.isEmpty() ?: true
    }

    override fun queueGetSize(): Int {
        return (queueBox?.count() ?: 0).toInt()
    }

    /**
     * True only when the queue has entries and none of them has an empty upload path.
     */
    override fun queueContainsOnlyFiles(): Boolean {
        return if (queueIsEmpty()) {
            false
        } else {
            val objects: List<OfflineRequestObject>? = queueBox?.query { equal(OfflineRequestObject_.pathOfFileToUpload, "") }?.find()
            if (objects != null && objects.isEmpty()) {
                true
            } else false
        }
    }

    /**
     * A null useCase returns every stored request; otherwise only those whose requestName matches.
     * The result is a new list each call.
     */
    override fun queueGetAll(useCase: UseCaseInterface?): ArrayList<OfflineRequestObjectInterface> {
        val requests = ArrayList<OfflineRequestObjectInterface>()
        if (queueBox != null) {
            if (useCase == null) {
                requests.addAll(queueBox?.all!!)
            } else {
                val requestsWithUseCase: List<OfflineRequestObject>? = queueBox?.query { equal(OfflineRequestObject_.requestName, useCase.requestName) }?.find()
                requests.addAll(requestsWithUseCase!!)
            }
        }
        return requests
    }

    /**
     * Needs both the same requestName and an exact parameter key; the parameter value is ignored.
     */
    override fun queueContains(useCase: UseCaseInterface, key: String): Boolean {
        return if (queueIsEmpty()) {
            false
        } else {
            val requestObjects: List<OfflineRequestObject>? = queueBox?.query { contains(OfflineRequestObject_.parameters, key) }?.find()
            if (requestObjects != null && requestObjects.isNotEmpty()) {
                for (obj in requestObjects) {
                    // The query's contains matches anywhere in the stored parameters, so this loop
                    // checks for the use case and an exact key.
                    for ((parameterKey) in obj.parameters) {
                        if (obj.requestName == useCase.requestName && parameterKey == key) {
                            return true
                        }
                    }
                }
                return false
            }
            false
        }
    }

    /**
     * True when at least one stored request has the use case's requestName.
     */
    override fun queueContains(useCase: UseCaseInterface): Boolean {
        return if (queueIsEmpty()) {
            false
        } else {
            (queueBox?.query { equal(OfflineRequestObject_.requestName, useCase.requestName) }?.count() ?: 0L) >= 1
        }
    }

    /**
     * Each entry is also written to the debug log as it is appended.
     */
    override fun queueToString(): String {
        val queue = queueBox?.all ?: ArrayList(0)
        val sb = StringBuilder()
        sb.append("Requests in queue: ").append(queueBox?.count()).append('\n')
        for (obj in queue) {
            sb.append(obj).append("\n")
            Log.d(LOG_TAG, obj.toString())
        }
        return sb.toString()
    }

    /**
     * Going online is one of the triggers that restarts a stalled queue.
     */
    override fun networkAvailable() {
        Log.d(LOG_TAG, "Queue is now online, shouldStop: $shouldStop")
        isOnline = true
        startOrResumeQueue()
    }

    /**
     * Only flips the flag; a request already in flight still completes and calls
     * postSendingRequest, which then does not repost.
     */
    override fun networkUnavailable() {
        isOnline = false
        Log.d(LOG_TAG, "Queue is now offline, wasRunning: $isRunning")
    }

    /**
     * The implementation must end by calling one of the handler's callbacks other than onSuccess;
     * otherwise isRunning stays true and the queue never posts another run.
     */
    interface QueueListener {
        fun <R : Response> sendOfflineRequest(
            useCase: UseCaseInterface,
            parameters: HashMap<String, String>,
            requestTag: String,
            handler: ResponseHandler<R>
        )
    }
}
