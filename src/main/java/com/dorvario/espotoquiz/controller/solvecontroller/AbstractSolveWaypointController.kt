/*
 * Submits typed answers for a waypoint quiz and turns the outcome into saved state, dialogs and
 * sounds. Callers add answers with addSolution before the request runs, and paramHolder packs them
 * with the quizzie and check time. A server reply goes through onSuccess, and a missing connection
 * goes through onOfflineException, which may grade the answers locally. Both paths end in
 * postSolveQuest, which saves the quizzie, gives feedback and fires onSuccessCallback.
 */
package com.dorvario.espotoquiz.controller.solvecontroller

import android.content.Context
import android.text.TextUtils
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.utils.StringHelper
import com.dorvario.espotoquiz.R
import com.dorvario.espotoquiz.client.UseCase
import com.dorvario.espotoquiz.controller.AbstractQuizzieController
import com.dorvario.espotoquiz.controller.SolveRequestParamsHolder
import com.dorvario.espotoquiz.enums.QuizzieStatus
import com.dorvario.espotoquiz.model.DorvarioQuizzie
import com.dorvario.espotoquiz.preferences.EventPreference
import com.dorvario.espotoquiz.preferences.QuizListPreference
import com.dorvario.espotoquiz.response.SolveQuestResponse
import com.dorvario.espotoquiz.system.DorvarioDialog
import com.dorvario.espotoquiz.system.OfflineUtil
import com.dorvario.espotoquiz.system.SoundUtil
import com.dorvario.espotoquiz.viewadapter.IParamsHolder
import com.google.gson.JsonObject

abstract class AbstractSolveWaypointController(context: Context, quizzieId: Int) : AbstractQuizzieController<SolveQuestResponse>(context, quizzieId) {

    final override val useCase: UseCase

    var onSuccessCallback: Callback? = null
    var onErrorCallback: Callback? = null
    var onOfflineCallback: Callback? = null
    /**
     * Answers in the order they were added, duplicates kept; on success or local grading they
     * become the quizzie's user input.
     */
    var solutions = ArrayList<String>()

    init {
        // Needs a stored event response, or the !! throws at construction; forced server sync
        // picks the forced use case, which also turns on the progress display.
        useCase = if (EventPreference.getEventResponse()!!.forceToSyncWithServer) UseCase.SOLVE_WP_FORCE else UseCase.SOLVE_WP
    }

    override val showProgress: Boolean
        get() = useCase == UseCase.SOLVE_WP_FORCE

    override val paramHolder: IParamsHolder
        get() = SolveRequestParamsHolder(context, dorvarioQuizzie, checkTime, solutions)

    override fun createResponse(jsonObject: JsonObject): SolveQuestResponse {
        return SolveQuestResponse(jsonObject)
    }

    override fun onSuccess(response: SolveQuestResponse) {

        // With no quizzie loaded, nothing is saved, no feedback is given, the list is not
        // refreshed and no callback fires.
        dorvarioQuizzie?.let {

            it.status = response.status
            it.tries = response.tries
            it.userInput = solutions

            val serverMessage: String = response.getServerMessage(DorvarioCoreApplication.getCurrentActivity())

            it.setQuestCheckOutDate(checkTime)
            postSolveQuest(it, serverMessage)

            refreshQuizList()
        }
    }

    override fun onOfflineException(offlineException: OfflineException): Boolean {

        // Use cases that do not send lazily only fire onOfflineCallback; lazy ones grade through
        // OfflineUtil if the event check returns true, or else show the inactive-event alert.
        // Either way, the result comes from the superclass.
        if (!useCase.lazySending) {

            doOfflineCallback()

        } else {

            if (EventPreference.setEventActiveOrInactiveIfTimeHasCome(context)) {

                dorvarioQuizzie?.let {
                    it.userInput = solutions
                    val serverMessage = OfflineUtil.solveQuest(context, it, checkTime)
                    postSolveQuest(it, serverMessage)
                }

            } else {
                DorvarioDialog.showAlertOkayWithoutTitle(
                        DorvarioCoreApplication.getCurrentActivity(),
                        DorvarioCoreApplication.getCurrentActivity()
                                .getString(R.string.error_code_event_is_inactive))
            }

        }
        return super.onOfflineException(offlineException)
    }

    override fun onErrorResponse(errorResponse: ErrorResponse) {
        super.onErrorResponse(errorResponse)
        refreshQuizList()
    }

    override fun onAfterError(errorResponse: ErrorResponse) {

        super.onAfterError(errorResponse)

        // The codes are matched against the error map's values. Max points, no replay or an
        // already solved combat spot fire onErrorCallback; an inactive event only flags the cached
        // event and fires no callback.
        if (errorResponse.errors.containsValue("max_points_reached")) {
            doErrorCallback()
        } else if (errorResponse.errors.containsValue("event_is_inactive")) {
            if (EventPreference.getEventResponse() != null) {
                EventPreference.getEventResponse()?.isActive = false
            }
        } else if (errorResponse.errors.containsValue("cant_play_again") || errorResponse.errors.containsValue("combat_spot_already_solved")) {
            doErrorCallback()
        }
    }

    fun addSolution(solution: String) {
        solutions.add(solution)
    }

    /**
     * A non-empty server message takes priority and plays no sound, and a solved quizzie only
     * plays the solved sound; onSuccessCallback fires on every path.
     */
    private fun postSolveQuest(quizzie: DorvarioQuizzie, serverMessage: String) {
        QuizListPreference.updateWaypointAfterSolving(quizzie)

        val tries = quizzie.tries

        if (serverMessage.isNotEmpty()) {

            DorvarioDialog.showAlertOkayWithoutTitle(context, serverMessage)

        } else if (quizzie.status != QuizzieStatus.solved) {

            val message = StringBuilder()

            // With tries = 2, the text reports two tries left and the retry sound plays; at zero
            // or below, the correct solutions are listed one per line and the final-fail sound
            // plays.
            if (tries > 0) {

                message.append(String.format(context.getString(R.string.quiz_tries_left), tries))

                SoundUtil.createAndStartQuestTryAgainSound(context)

            } else {

                if (quizzie.solutionsCorrect.size >= 1) {

                    val correctSolution = TextUtils.join("\n\r", quizzie.solutionsCorrect)
                    message.append(context.getString(R.string.quiz_correct_was))
                    message.append("\n\n\r").append(correctSolution)
                }

                SoundUtil.createAndStartQuestFinalFail(context)
            }

            // A custom text for wrong answers suppresses the default dialog
            val afterWrongAnswer = StringHelper.removeHtmlTags(dorvarioQuizzie!!.afterAnswerWrong)
            // Trimming with it <= ' ' drops spaces and control characters, so text that is blank
            // after tag removal counts as empty; a blank message still shows no dialog, only the
            // sound.
            if (afterWrongAnswer == null || afterWrongAnswer.trim { it <= ' ' }.isEmpty()) {

                if (message.toString().trim { it <= ' ' }.isNotEmpty()) {
                    DorvarioDialog.showAlertOkay(context, message.toString(), context.getString(R.string.quiz_wrong_solution))
                }
            }

        } else {
            SoundUtil.createAndStartQuestSolvedSound(context)
        }

        onSuccessCallback?.call()
    }

    private fun doErrorCallback() {
        onErrorCallback?.call()
    }

    private fun doOfflineCallback() {
        onOfflineCallback?.call()
    }
}
