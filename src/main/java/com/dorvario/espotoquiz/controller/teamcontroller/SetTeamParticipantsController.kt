/*
 * Opens the participants dialog, sized by maxPlayers, and sends the entered list through
 * SendTeamParticipantController, which drops blank names and numbers the keys.
 */
package com.dorvario.espotoquiz.controller.teamcontroller

import android.app.Activity
import com.dorvario.espotoquiz.controller.AbstractDialogController
import com.dorvario.espotoquiz.dialogs.AbstractUserInputDialog
import com.dorvario.espotoquiz.dialogs.TeamParticipantsDialog

internal class SetTeamParticipantsController(activity: Activity, private val maxPlayers: Int) : AbstractDialogController<ArrayList<String>>(activity) {

    override fun createDialog(): AbstractUserInputDialog<ArrayList<String>> = TeamParticipantsDialog(context, maxPlayers)

    override fun doWorkAfterUserInteraction() {
        SendTeamParticipantController(context, interactionOutcome).execute()
    }
}
