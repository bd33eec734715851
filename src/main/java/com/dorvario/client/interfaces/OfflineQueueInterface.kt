package com.dorvario.client.interfaces

import com.dorvario.client.responses.CoreResponse
import java.util.ArrayList
import java.util.HashMap

/**
 * Stores requests and sends them one at a time, in order, when the device is online.
 */
interface OfflineQueueInterface {

    /**
     * @param fileToUpload path of a file sent with the request; "" sends none
     */
    fun addToQueue(useCase: UseCaseInterface,
                   params: HashMap<String, String>,
                   requestTag: String,
                   fileToUpload: String = "")

    /**
     * The next request to be sent, since requests go in order; null when the queue is empty.
     */
    fun getFirstRequest(): OfflineRequestObjectInterface?

    fun cancelInQueue(requestTag: String)

    /**
     * This handler gets the outcome of every request sent from the queue, on the worker thread.
     */
    fun setQueueHandler(handler: OfflineQueueHandlerInterface<CoreResponse>)

    /**
     * Sending happens only between startQueue and stopQueue, and only when the device is online.
     */
    fun startQueue()

    fun stopQueue()

    fun clearQueue()

    fun queueIsEmpty(): Boolean

    fun queueGetSize(): Int

    fun queueContainsOnlyFiles(): Boolean

    /**
     * @param useCase null for every queued request
     */
    fun queueGetAll(useCase: UseCaseInterface?): ArrayList<OfflineRequestObjectInterface>

    fun queueContains(useCase: UseCaseInterface, key: String): Boolean

    fun queueContains(useCase: UseCaseInterface): Boolean

    fun queueToString(): String
}
