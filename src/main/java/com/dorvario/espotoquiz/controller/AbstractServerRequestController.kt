/*
 * Base for controllers that send one use-case request and react to how it ends. doWork adds
 * general parameters (token, event id, app data, language, file data) to the holder's parameters,
 * sends the request through RequestClient, and keeps the returned tag so cancelRequest can cancel
 * it. An error response shows the first server message in an alert and then runs onAfterError,
 * unless a subclass turns the alert off. An auth failure deletes the stored token, and offline
 * handling depends on the use case's flags. Subclasses supply useCase and paramHolder and override
 * the hooks they need.
 */
package com.dorvario.espotoquiz.controller

import android.content.Context
import android.os.Build
import android.util.Log
import com.dorvario.client.RequestClient
import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.interfaces.Response
import com.dorvario.client.interfaces.ResponseHandler
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.utils.LocaleHelper
import com.dorvario.core.utils.StringHelper
import com.dorvario.espotoquiz.R
import com.dorvario.espotoquiz.client.UseCase
import com.dorvario.espotoquiz.preferences.SettingsPreference
import com.dorvario.espotoquiz.system.DorvarioDialog
import com.dorvario.espotoquiz.viewadapter.IParamsHolder
import java.io.File
import java.util.HashMap

abstract class AbstractServerRequestController<Re : Response>
(context: Context) : AbstractUseCaseController(context), ResponseHandler<Re> {

    /**
     * Set only in doWork.
     */
    private lateinit var requestTag: String

    /**
     * A subclass returns true here to skip the alert and go straight to onAfterError.
     */
    protected  open  val doNotShowErrorResponse: Boolean
        get() = false

    override val showProgress: Boolean
        get() = true

    protected abstract val useCase: UseCase

    protected abstract val paramHolder: IParamsHolder?

    protected var file: File? = null

    /**
     * Empty when no file is set.
     */
    override val pathOfFileToUpload: String get() = file?.absolutePath ?: ""

    override fun onWorkerSuccess(response: Re) {}

    override fun doWork() {
        // If pullParams gives null or there is no holder, addGeneralParams starts from a new map.
        requestTag = RequestClient.sendRequest(useCase, addGeneralParams(paramHolder?.pullParams()), this)
    }

    fun cancelRequest() {
        // Calling this before doWork has run does nothing.
        if (this::requestTag.isInitialized) {
            RequestClient.cancelRequest(requestTag)
        }
    }

    override fun onErrorResponse(errorResponse: ErrorResponse) {
        if (doNotShowErrorResponse) {
            onAfterError(errorResponse)
        } else {
            val defaultMsg = context.getString(R.string.an_error_occured)
            val message: String

            // Only the value of the first entry the iterator returns is used, and the default text
            // is used only when the map is empty.
            if (errorResponse.errors.isNotEmpty()) {
                message = errorResponse.errors.entries.iterator().next().value
            } else {
                message = defaultMsg
            }

            // onAfterError is not called here directly; it runs from the dialog's callback.
            DorvarioDialog.showAlertOkay(DorvarioCoreApplication.getCurrentActivity(),
                    StringHelper.getErrorCodeString(DorvarioCoreApplication.getAppContext(), message, R.string::class.java),
                    Callback { onAfterError(errorResponse) })
        }
    }

    protected open fun onAfterError(errorResponse: ErrorResponse) {}

    override fun onAuthException(exception: AuthFailedException, errorResponse: ErrorResponse?) {
        Log.d(LOG_TAG, "", exception)

        SettingsPreference.deleteToken()
    }

    override fun onOfflineException(offlineException: OfflineException): Boolean {
        // For lazy-sending use cases nothing is logged, no dialog is shown and no hook runs here.
        if (!useCase.lazySending) {
            Log.d(LOG_TAG, "", offlineException)

            if (useCase.showOfflineMessage) {
                DorvarioDialog.showNotOnlineDialog(context, Callback { onAfterOfflineException(offlineException) })
            } else {
                onAfterOfflineException(offlineException)
            }
        }

        // The return value always comes from the interface's default implementation.
        return super<ResponseHandler>.onOfflineException(offlineException)
    }

    protected  open  fun onAfterOfflineException(offlineException: OfflineException) {}

    override fun onException(exception: ClientException) {
        // Only logged: subclasses show their own message or fall back after calling this.
        Log.e(LOG_TAG, "", exception)
    }

    /**
     * This fills the given map in place and returns that same map. Caller values for eventId and
     * platform are kept, while token, appId, appVersion and lang are always overwritten.
     */
    private fun addGeneralParams(requestParams: HashMap<String, String>? = HashMap()): HashMap<String, String> {
        var params = requestParams

        if (params == null) {
            params = HashMap()
        }

        if (useCase.needsAuthentication) {
            val userToken = SettingsPreference.getToken()

            params[PARAM_TOKEN] = userToken
        }

        if (!params.containsKey(PARAM_EVENT_ID)) {
            val selectedEventId = SettingsPreference.getSelectedEvent()

            // The stored event is turned into an integer string before it is sent.
            params[PARAM_EVENT_ID] = selectedEventId.toInt().toString()
        }

        params[PARAM_APP_IDENTIFIER] = DorvarioCoreApplication.APP_IDENTIFIER
        params[PARAM_APP_VERSION] = DorvarioCoreApplication.APP_VERSION

        if (!params.containsKey(PARAM_APP_PLATFORM)) {
            params[PARAM_APP_PLATFORM] = "Android (" + Build.VERSION.RELEASE + ", " + Build.MODEL + ")"
        }

        var activeLanguage = SettingsPreference.getSelectedLanguage()

        // If no language is selected, the language of the current activity's locale is used.
        if (activeLanguage.isEmpty()) {
            activeLanguage = LocaleHelper.getLocale(DorvarioCoreApplication.getCurrentActivity()).language
        }

        // The server expects "he" instead of the legacy Java code "iw" for Hebrew
        if (activeLanguage == "iw") {
            params[PARAM_LANG] = "he"
        } else {
            params[PARAM_LANG] = activeLanguage
        }

        if (file != null) {
            val fi = file!!
            params["filename"] = fi.name
            // The size is in whole kilobytes, rounded down, so 2047 bytes becomes "1 KB".
            params["fileSize"] = (fi.length() / 1024).toString() + " KB"
        }

        return params
    }

    companion object {

        private val LOG_TAG = AbstractServerRequestController::class.java.simpleName
        const val PARAM_EVENT_ID = "eventId"
        const val PARAM_TOKEN = "token"
        const val PARAM_APP_IDENTIFIER = "appId"
        const val PARAM_APP_VERSION = "appVersion"
        const val PARAM_LANG = "lang"
        const val PARAM_APP_PLATFORM = "platform"
    }
}
