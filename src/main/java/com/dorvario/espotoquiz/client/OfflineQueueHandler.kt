/*
 * Handles the outcome callbacks for requests run by the offline worker, typed on CoreResponse. A
 * successful solve request passes its waypointID to WebSocketMaster. An error response whose
 * errors hold the value no_access_for_photographers shows an alert on the current activity, and
 * the alert's callback sets QuizListPreference.shouldUpdateNextTime. Auth failures and client
 * exceptions are ignored.
 */
package com.dorvario.espotoquiz.client

import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.interfaces.OfflineQueueHandlerInterface
import com.dorvario.client.interfaces.OfflineRequestObjectInterface
import com.dorvario.client.responses.CoreResponse
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.espotoquiz.DorvarioQuizApplication
import com.dorvario.espotoquiz.R
import com.dorvario.espotoquiz.preferences.QuizListPreference
import com.dorvario.espotoquiz.system.DorvarioDialog
import com.dorvario.espotoquiz.websockets.WebSocketMaster

class OfflineQueueHandler : OfflineQueueHandlerInterface<CoreResponse> {

    override fun onWorkerSuccess(request: OfflineRequestObjectInterface, response: CoreResponse) {

        // A queued solution was delivered: notify the websocket about the solved waypoint
        if (request.requestName == UseCase.SOLVE_WP.requestName || request.requestName == UseCase.SOLVE_WP_FORCE.requestName) {
            WebSocketMaster.getInstance().sendSolutionNotify(request.parameters["waypointID"])
        }
    }

    override fun onErrorResponse(request: OfflineRequestObjectInterface, errorResponse: ErrorResponse) {
        // containsValue checks the map's values, not its keys, so this matches whichever field key
        // the server reported the error under.
        if(errorResponse.errors.containsValue("no_access_for_photographers")) {
            runOnMainThread(DorvarioQuizApplication.currentActivity) {
                    activity -> DorvarioDialog.showAlertOkay(activity, DorvarioQuizApplication.res.getString(R.string.error_code_no_access_for_photographers), "", { QuizListPreference.shouldUpdateNextTime = true }, false)
            }
        }
    }

    /**
     * Both exception callbacks are empty, so these failures of queued requests lead to no UI and
     * no further action here.
     */
    override fun onAuthException(request: OfflineRequestObjectInterface, exception: AuthFailedException, errorResponse: ErrorResponse) {}

    override fun onException(request: OfflineRequestObjectInterface, exception: ClientException) {}
}
