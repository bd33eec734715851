/*
 * Base class for login requests that parses the reply into a PersonResponse and stores the
 * logged-in person. Subclasses supply the use case and parameters, and this class handles the
 * outcome. If the returned id differs from the stored player id, private files and event and user
 * data are cleared first, the event update time is reset to 0 and the request queue is stopped.
 * The person, their settings, id and token are then saved and the success callback runs. Error
 * responses go to the error callback, and an offline failure calls the success callback with null.
 */
package com.dorvario.espotoquiz.controller.usercontroller

import android.content.Context
import com.dorvario.client.RequestClient
import com.dorvario.client.callbacks.CallbackErrorResponse
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.espotoquiz.controller.AbstractServerRequestController
import com.dorvario.espotoquiz.preferences.EventPreference
import com.dorvario.espotoquiz.preferences.PersonPreference
import com.dorvario.espotoquiz.preferences.PersonSettingsPreference
import com.dorvario.espotoquiz.preferences.SettingsPreference
import com.dorvario.espotoquiz.response.PersonResponse
import com.google.gson.JsonObject

/**
 * handles the login calls
 *
 * @param context the context in which the controller is used
 * @param onSuccessCallback method to be invoked after successful response (or if the call failed but's not really the callers problem)
 * @param errorCallback method to be invoked after an error response
 */

internal abstract class AbstractLoginController internal constructor(context: Context, private val onSuccessCallback: CallbackResponse<PersonResponse>? = null, private val errorCallback: CallbackErrorResponse? = null) : AbstractServerRequestController<PersonResponse>(context) {

    /**
     * Set to true here; error responses still reach onErrorResponse and the error callback below.
     */
    override val doNotShowErrorResponse: Boolean = true

    override fun createResponse(jsonObject: JsonObject): PersonResponse {
        return PersonResponse(jsonObject)
    }

    override fun onSuccess(response: PersonResponse) {
        // For example, a stored id of 5 and a returned id of 7 wipe the previous account's data
        // before 7 is saved; a matching id keeps everything.
        if (response.id != SettingsPreference.getPlayerID()) {
            SettingsPreference.clearPrivateDirectory()
            SettingsPreference.clearEventBasedData(DorvarioCoreApplication.getAppContext())
            SettingsPreference.clearUserBasedData(DorvarioCoreApplication.getAppContext())
            EventPreference.setCurrentTimeMillisForEventUpdate(DorvarioCoreApplication.getAppContext(), 0)
            RequestClient.stopQueue()
        }

        PersonPreference.getInstance().savePersonResponse(response, DorvarioCoreApplication.getAppContext())
        PersonSettingsPreference.getInstance().savePersonSettingsResponse(response.settingsResponse, DorvarioCoreApplication.getAppContext())

        // Id and token are stored after the clearing above, so the new values are the ones that
        // remain.
        SettingsPreference.storePlayerID(response.id)
        SettingsPreference.storeToken(response.token)
        // Runs last, when all login state has already been saved.
        onSuccessCallback?.call(response)
    }

    override fun onErrorResponse(errorResponse: ErrorResponse) {
        super.onErrorResponse(errorResponse)

        errorCallback?.call(errorResponse)
    }

    override fun onOfflineException(offlineException: OfflineException): Boolean {
        // Callers get null here, so a success callback must handle a missing response.
        onSuccessCallback?.call(null)

        return super.onOfflineException(offlineException)
    }

    override fun onException(exception: ClientException) {
        super.onException(exception)

    }
}
