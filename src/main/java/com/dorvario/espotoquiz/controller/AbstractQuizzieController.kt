/*
 * Base for request controllers tied to one quizzie id. It reads the quizzie from the stored quiz
 * list on every access, keeps the server time string once it has been fetched, and can trigger a
 * reload of the quiz list.
 */
package com.dorvario.espotoquiz.controller

import android.content.Context
import com.dorvario.client.interfaces.Response
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.espotoquiz.enums.LoadingBehavior
import com.dorvario.espotoquiz.model.DorvarioQuizzie
import com.dorvario.espotoquiz.preferences.EventPreference
import com.dorvario.espotoquiz.preferences.QuizListPreference

abstract class AbstractQuizzieController<Re : Response>
(context: Context, protected val quizzieId: Int) : AbstractServerRequestController<Re>(context) {

    /**
     * Looked up again on every read, so it follows the stored list, and it may be null.
     */
    protected val dorvarioQuizzie: DorvarioQuizzie?
        get() = QuizListPreference.getQuizzie(quizzieId)

    // Lazily fetched from the current server time on first access
    protected var checkTime: String = ""
        get() {
            // An empty value means "not fetched yet", so if the fetch itself returns an empty
            // string, the next read fetches again.
            if (field.isEmpty()) {
                field = EventPreference.getCurrentServerTimeAsString(context)
            }
            return field
        }
        private set

    protected fun refreshQuizList() {
        val eventResponse = EventPreference.getEventResponse()

        // A reload happens only when a stored event response exists and asks for a sync; in every
        // other case this does nothing.
        if (eventResponse != null && eventResponse.forceToSyncWithServer) {
            val activeActivity = DorvarioCoreApplication.getCurrentActivity()

            QuizListPreference.retrieveWaypointList(activeActivity, LoadingBehavior.LoadNewList)
        }
    }
}
