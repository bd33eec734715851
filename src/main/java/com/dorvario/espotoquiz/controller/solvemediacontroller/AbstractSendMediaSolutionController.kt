/*
 * Submits a photo or video answer by file name, then uploads the file itself through a
 * subclass-supplied controller. The request carries the quizzie, check time, file name, current
 * server time and an image flag. A server reply goes through onSuccess, and a missing connection
 * goes through onOfflineException, which may grade locally. Both paths end in
 * postSolveMediaSolution, which records the file path, saves the quizzie, gives feedback, starts
 * the upload and fires onSuccessCallback.
 */
package com.dorvario.espotoquiz.controller.solvemediacontroller

import android.app.Activity
import android.content.Context
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.utils.UtilStorage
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
import java.io.File

abstract class AbstractSendMediaSolutionController<US : UploadSolutionFileController>(activity: Activity, quizzieId: Int, file: File) : AbstractQuizzieController<SolveQuestResponse>(activity, quizzieId) {

    final override val useCase: UseCase
    /**
     * Set to an empty string in init; the file is sent by uploadController once the answer has
     * been handled.
     */
    final override val pathOfFileToUpload: String

    var onSuccessCallback: Callback? = null
    var onErrorCallback: Callback? = null
    var onOfflineCallback: Callback? = null

    override val paramHolder: IParamsHolder
        get() {
        // Only the file's name is sent as the answer, and a new holder is built on each read.
        val solveRequestParamsHolder = SolveRequestParamsHolder(context, dorvarioQuizzie, checkTime, file?.name)

        solveRequestParamsHolder.setParameter("timestamp", EventPreference.getCurrentServerTimeAsString(context))
        solveRequestParamsHolder.setParameter("isSolutionImage", "1")
        return solveRequestParamsHolder
    }

    override val showProgress: Boolean
        get() = useCase == UseCase.SOLVE_WP_FORCE

    init {
        // Assigns the inherited file property that paramHolder, postSolveMediaSolution and the
        // subclasses' upload controllers read.
        this.file = file
        // Needs a stored event response, or the !! throws at construction.
        useCase = if (EventPreference.getEventResponse()!!.forceToSyncWithServer) UseCase.SOLVE_WP_FORCE else UseCase.SOLVE_WP
        pathOfFileToUpload = ""
    }

    /**
     * Read once per handled answer to start the upload.
     */
    protected abstract val uploadController: US

    /**
     * String resource shown in a dialog when the quizzie comes back solved.
     */
    protected abstract val uiFeedbackResourceId: Int

    override fun createResponse(jsonObject: JsonObject): SolveQuestResponse {
        return SolveQuestResponse(jsonObject)
    }

    override fun onSuccess(response: SolveQuestResponse) {
        val quizzie = dorvarioQuizzie
        // With no quizzie loaded, nothing is saved, no upload starts and no callback fires.
        if (quizzie != null) {

            quizzie.status = response.status
            quizzie.tries = response.tries
            // The same check time is set twice; the second call leaves the value unchanged.
            quizzie.setQuestCheckOutDate(checkTime)

            val serverMessage = response.getServerMessage(DorvarioCoreApplication.getCurrentActivity())

            quizzie.setQuestCheckOutDate(checkTime)

            postSolveMediaSolution(quizzie, serverMessage)

            refreshQuizList()
        }
    }

    override fun onOfflineException(offlineException: OfflineException): Boolean {
        // Non-lazy use cases only fire onOfflineCallback; lazy ones grade through OfflineUtil with
        // the file name if the event check returns true, or else show the inactive-event alert.
        // The superclass decides the result.
        if (!useCase.lazySending) {
            doOfflineCallback()
        } else {
            if (EventPreference.setEventActiveOrInactiveIfTimeHasCome(context)) {
                val quizzie = dorvarioQuizzie
                if (quizzie != null) {
                    val serverMessage = OfflineUtil.solveQuest(context, quizzie, checkTime, file?.name)
                    postSolveMediaSolution(quizzie, serverMessage)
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

        // Codes are matched against the error map's values: max points, no replay or an already
        // solved combat spot fire onErrorCallback, while an inactive event only flags the cached
        // event.
        if (errorResponse.errors.containsValue("max_points_reached")) {
            doErrorCallback()

        } else if (errorResponse.errors.containsValue("event_is_inactive")) {
            if (EventPreference.getEventResponse() != null) {
                EventPreference.getEventResponse()!!.isActive = false
            }

        } else if (errorResponse.errors.containsValue("cant_play_again") || errorResponse.errors.containsValue("combat_spot_already_solved")) {
            doErrorCallback()
        }
    }

    private fun postSolveMediaSolution(quizzie: DorvarioQuizzie, serverMessage: String) {
        // Stores the path relative to the external picture directory: a file at /a/pics/q1.jpg
        // with directory /a/pics gives /q1.jpg, and a null file adds an empty string.
        val path = file?.absolutePath ?: ""
        quizzie.addUserInput(path.replace(UtilStorage.getExternalPictureDirectory(context, true).absolutePath, ""))

        QuizListPreference.updateWaypointAfterSolving(quizzie)


        // A server message takes priority; an unsolved answer only plays the fail sound with no
        // dialog, and a solved one shows the subclass's success text.
        if (serverMessage.isNotEmpty()) {

            DorvarioDialog.showAlertOkayWithoutTitle(DorvarioCoreApplication.getCurrentActivity() as Context, serverMessage)

        } else if (quizzie.status != QuizzieStatus.solved) {
            SoundUtil.createAndStartQuestFinalFail(context)
        } else {

            DorvarioDialog.showAlertOkayWithoutTitle(DorvarioCoreApplication.getCurrentActivity(), DorvarioCoreApplication.getCurrentActivity().getString(uiFeedbackResourceId))
            SoundUtil.createAndStartQuestSolvedSound(context)
        }

        // The upload starts on every path, after the feedback and before onSuccessCallback.
        postSendingSolution()

        onSuccessCallback?.call()
    }

    private fun postSendingSolution() {
        uploadController.execute()
    }

    private fun doErrorCallback() {
        onErrorCallback?.call()
    }

    private fun doOfflineCallback() {
        onOfflineCallback?.call()
    }
}
