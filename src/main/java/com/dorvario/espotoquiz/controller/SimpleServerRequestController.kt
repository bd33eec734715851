/*
 * Base for one-off requests that report back through an optional callback. The use case, optional
 * parameters and callback come in through the constructor or addParameter. On every read,
 * paramHolder copies the parameters into a new ParamsHolder. Success passes the response to the
 * callback, while error responses and handled offline cases pass null. executeSimpleRequest runs
 * execute, logs any UseCaseControllerException instead of throwing it, and returns this so calls
 * can be chained.
 */
package com.dorvario.espotoquiz.controller

import android.app.Activity
import android.util.Log
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.interfaces.Response
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.espotoquiz.client.UseCase
import com.dorvario.espotoquiz.exceptions.UseCaseControllerException
import com.dorvario.espotoquiz.viewadapter.IParamsHolder
import com.dorvario.espotoquiz.viewadapter.ParamsHolder
import java.util.HashMap

abstract class SimpleServerRequestController<R : Response> : AbstractServerRequestController<R> {

    private var parameters: HashMap<String, String>? = null

    override val paramHolder: IParamsHolder?
        get() {
            // With no parameters there is no holder, so only the general parameters are sent.
            if (parameters == null) {
                return null
            }

            val holder = ParamsHolder(context)

            for ((key, value) in parameters!!) {
                holder.setParameter(key, value)
            }

            return holder
        }

    final override val useCase: UseCase

    private val callback: CallbackResponse<R>?

    constructor(activity: Activity, customUseCase: UseCase, callback: CallbackResponse<R>? = null) : super(activity) {
        this.callback = callback
        this.useCase = customUseCase
    }

    /**
     * This delegates to the first constructor and then stores the map, so an empty default map
     * still counts as non-null.
     */
    constructor(activity: Activity, customUseCase: UseCase, parameters: HashMap<String, String> = HashMap(), callback: CallbackResponse<R>?) : this(activity, customUseCase, callback) {
        this.parameters = parameters
    }

    override fun onSuccess(response: R) {
        if (callback != null) {
            callback.call(response)
        }
    }

    override fun onErrorResponse(errorResponse: ErrorResponse) {
        // The callback gets null right after the base handler returns, not from the dialog's
        // callback.
        super.onErrorResponse(errorResponse)

        if (callback != null) {
            callback.call(null)
        }
    }

    override fun onAfterOfflineException(offlineException: OfflineException) {
        // The base class skips this hook for lazy-sending use cases, so the callback is not called
        // then.
        if (callback != null) {
            callback.call(null)
        }
    }

    /**
     * paramHolder is only read in doWork, so parameters count only if they are added before
     * executing. A repeated key replaces the earlier value.
     */
    fun addParameter(key: String, value: String) {
        if (parameters == null) {
            parameters = HashMap()
        }

        if (parameters != null) {
            parameters!!.put(key, value)
        }
    }

    fun executeSimpleRequest(): SimpleServerRequestController<R> {
        try {
            super.execute()
        }  catch (e: UseCaseControllerException) {
            Log.d(LOG_TAG, "", e)
        }

        return this
    }

    companion object {

        private val LOG_TAG = SimpleServerRequestController::class.java.simpleName
    }
}
