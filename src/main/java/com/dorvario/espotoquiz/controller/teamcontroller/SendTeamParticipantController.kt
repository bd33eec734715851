/*
 * Sends a team's participant names to the server as a SET_TEAM_PARTICIPANT request, with no
 * progress indicator. It then marks in the stored event response that participants may not be
 * added again. Blank entries are dropped, the remaining names are trimmed and sent under
 * consecutive keys starting with "name", and a final "nameCount" parameter carries how many were
 * sent. A successful response and an offline failure both clear mayAddParticipants, and the base
 * class's offline result is passed on unchanged.
 */
package com.dorvario.espotoquiz.controller.teamcontroller

import android.content.Context
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.espotoquiz.client.UseCase
import com.dorvario.espotoquiz.controller.AbstractServerRequestController
import com.dorvario.espotoquiz.preferences.EventPreference
import com.dorvario.espotoquiz.response.SetTeamParticipantsResponse
import com.dorvario.espotoquiz.viewadapter.IParamsHolder
import com.dorvario.espotoquiz.viewadapter.ParamsHolder
import com.google.gson.JsonObject

internal class SendTeamParticipantController(activityContext: Context, private val participants: ArrayList<String>) : AbstractServerRequestController<SetTeamParticipantsResponse>(activityContext) {

    override val useCase = UseCase.SET_TEAM_PARTICIPANT
    override val paramHolder: IParamsHolder
        get() {
            val paramsHolder = ParamsHolder(context)

            var numberOfParticipants = 0

            // keys are numbered by the non-blank names already sent, not by list position
            for (name in participants) {

                // The key is chosen before the counter grows, so ["Ann", " ", "Bob ", "Cy"] gives
                // Ann under "name", skips the blank entry, then sends "Bob" under "name1" and "Cy"
                // under "name2", with nameCount 3.
                val key = if (numberOfParticipants <= 0)
                    "name"
                else
                    "name" + numberOfParticipants.toString()

                // isBlank also catches names made only of whitespace; their key is computed but
                // never used.
                if (name.isBlank()) {
                    continue
                } else {
                    numberOfParticipants ++
                }

                val trimmedName = name.trim()

                paramsHolder.setParameter(key, trimmedName)
            }

            // An empty list, or one with only blank entries, sends nothing but nameCount "0".
            paramsHolder.setParameter("nameCount", numberOfParticipants.toString())

            return paramsHolder
        }
    override val showProgress: Boolean = false

    override fun createResponse(jsonObject: JsonObject): SetTeamParticipantsResponse {
        return SetTeamParticipantsResponse(jsonObject)
    }

    override fun onSuccess(response: SetTeamParticipantsResponse) {
        setChanged()
    }

    override fun onOfflineException(offlineException: OfflineException): Boolean {
        setChanged()
        return super.onOfflineException(offlineException)
    }

    /**
     * If no event response is stored, nothing is changed or saved.
     */
    private fun setChanged() {
        val eventResponse = EventPreference.getEventResponse()
        eventResponse?.let {
            it.mayAddParticipants = false
            EventPreference.saveEventResponse(it, context)
        }
    }
}
