/*
 * Shows the team name dialog and applies the user's answer. processInteractionOutcome handles
 * local state: with no outcome it only invokes the optional callback. Otherwise a yes answer
 * copies the new name into the cached profile's userName, and in every case the stored event's
 * mayChangeName is cleared and saved. doWorkAfterUserInteraction hands the outcome to
 * SendTeamNameController, and postUserInteraction invokes the callback after the base class step.
 */
package com.dorvario.espotoquiz.controller.teamcontroller

import android.app.Activity
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.dorvario.espotoquiz.controller.AbstractDialogController
import com.dorvario.espotoquiz.dialogs.AbstractUserInputDialog
import com.dorvario.espotoquiz.dialogs.TeamNameDialog
import com.dorvario.espotoquiz.model.TeamNameInformation
import com.dorvario.espotoquiz.preferences.EventPreference
import com.dorvario.espotoquiz.preferences.PlayerInfoPreference

internal class SetTeamNameController(activity: Activity, private val postTeamNameChange: Callback?) : AbstractDialogController<TeamNameInformation>(activity) {

    override fun createDialog(): AbstractUserInputDialog<TeamNameInformation> = TeamNameDialog(context)

    override fun postUserInteraction() {
        super.postUserInteraction()
        doCallback()
    }

    override fun processInteractionOutcome(interactionOutcome: TeamNameInformation?) {

        if(interactionOutcome == null) {
            doCallback()
        } else {

            // Only an explicit yes renames the profile; mayChangeName is cleared whatever the
            // answer was.
            if(interactionOutcome.want_to_change == TeamNameInformation.ANSWER_YES) {
                val profileResponse = PlayerInfoPreference.getInstance().getProfileResponse(context)
                if(profileResponse != null) {
                    profileResponse.userName = interactionOutcome.teamname
                }
            }

            val eventResponse = EventPreference.getEventResponse()
            if(eventResponse != null) {
                eventResponse.mayChangeName = false
                EventPreference.saveEventResponse(eventResponse, context)
            }
        }

    }

    override fun doWorkAfterUserInteraction() {
        // The request is built on the application's current activity, not on this controller's own
        // context.
        SendTeamNameController(DorvarioCoreApplication.getCurrentActivity(), interactionOutcome).execute()
    }

    /**
     * Does nothing when no callback was given.
     */
    private fun doCallback() {
        if (postTeamNameChange != null) {
            postTeamNameChange.call()
        }
    }

    companion object {

        private val LOG_TAG = SetTeamNameController::class.java.simpleName
    }

}
