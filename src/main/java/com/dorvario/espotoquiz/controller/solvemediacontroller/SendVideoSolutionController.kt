/*
 * Sends a video answer through the shared media flow, then uploads the video with the current
 * activity, quizzie id, check time and file.
 */
package com.dorvario.espotoquiz.controller.solvemediacontroller

import android.app.Activity
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.espotoquiz.R
import java.io.File

class SendVideoSolutionController(activity: Activity, quizzieId: Int, file: File) : AbstractSendMediaSolutionController<UploadSolutionVideoController>(activity, quizzieId, file) {

    /**
     * A new upload controller is built on each read.
     */
    override val uploadController: UploadSolutionVideoController
        get() = UploadSolutionVideoController(DorvarioCoreApplication.getCurrentActivity() as Activity, quizzieId, checkTime, file)

    override val uiFeedbackResourceId: Int
        get() = R.string.videoupload_successful
}
