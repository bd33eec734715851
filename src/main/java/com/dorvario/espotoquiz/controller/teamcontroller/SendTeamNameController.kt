/*
 * Sends the user's chosen team name to the server as a SET_TEAM_NAME request, with no progress
 * indicator. It then records locally that the name may not be changed again. The name is trimmed
 * and the yes/no change answer is sent as its string form. A successful response and an offline
 * failure both clear mayChangeName in the stored event response, so the flag is cleared even when
 * the request never reached the server.
 */
package com.dorvario.espotoquiz.controller.teamcontroller

import android.app.Activity
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.espotoquiz.client.UseCase
import com.dorvario.espotoquiz.controller.AbstractServerRequestController
import com.dorvario.espotoquiz.model.TeamNameInformation
import com.dorvario.espotoquiz.preferences.EventPreference
import com.dorvario.espotoquiz.response.SetTeamNameResponse
import com.dorvario.espotoquiz.viewadapter.IParamsHolder
import com.dorvario.espotoquiz.viewadapter.ParamsHolder
import com.google.gson.JsonObject

internal class SendTeamNameController(activityContext: Activity, private val teamName: TeamNameInformation) : AbstractServerRequestController<SetTeamNameResponse>(activityContext) {

    override val useCase = UseCase.SET_TEAM_NAME
    override val paramHolder: IParamsHolder
        get() {
            // A new holder is built on every read of this property, so the values come from
            // teamName at the time of the request.
            val paramsHolder = ParamsHolder(context)
            paramsHolder.setParameter("teamname", teamName.teamname.trim())
            paramsHolder.setParameter("want_change", teamName.want_to_change.toString())

            return paramsHolder
        }
    override val showProgress: Boolean = false

    override fun createResponse(jsonObject: JsonObject): SetTeamNameResponse {
        return SetTeamNameResponse(jsonObject)
    }

    override fun onSuccess(response: SetTeamNameResponse) {
        setChanged()
    }

    override fun onOfflineException(offlineException: OfflineException): Boolean {
        setChanged()
        // The offline result from the base class is passed on unchanged; only the local flag is
        // updated first.
        return super.onOfflineException(offlineException)
    }

    /**
     * If no event response is stored, nothing is changed or saved.
     */
    private fun setChanged() {
        val eventResponse = EventPreference.getEventResponse()
        eventResponse?.let {
            it.mayChangeName = false
            EventPreference.saveEventResponse(it, context)
        }
    }
}
