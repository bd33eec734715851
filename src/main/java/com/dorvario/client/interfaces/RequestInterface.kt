package com.dorvario.client.interfaces

import com.dorvario.client.responses.CoreResponse
import java.util.ArrayList
import java.util.HashMap

/**
 * Sends requests for use cases and gives access to the offline queue of requests sent later.
 */
interface RequestInterface {

    /**
     * @return the tag of the request, for cancelRequest
     */
    fun <R : Response> sendRequest(useCase: UseCaseInterface,
                                   params: HashMap<String, String>?,
                                   handler: ResponseHandler<R>): String

    /**
     * The queue's next request, or null when the queue is empty.
     */
    fun getFirstRequest(): OfflineRequestObjectInterface?

    fun cancelRequest(requestTag: String)

    /**
     * This handler gets the outcome of every queued request, on the worker thread, instead of each
     * request's own handler.
     */
    fun setQueueHandler(handler: OfflineQueueHandlerInterface<CoreResponse>)

    fun startQueue()

    fun stopQueue()

    fun clearQueue()

    fun queueIsEmpty(): Boolean

    fun queueGetSize(): Int

    /**
     * @param useCase null for every queued request
     */
    fun queueGetAll(useCase: UseCaseInterface?): ArrayList<OfflineRequestObjectInterface>

    fun queueContains(useCase: UseCaseInterface, key: String): Boolean

    fun queueContains(useCase: UseCaseInterface): Boolean

    fun queueToString(): String
}
