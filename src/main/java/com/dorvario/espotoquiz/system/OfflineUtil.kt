package com.dorvario.espotoquiz.system

import android.content.Context
import com.dorvario.espotoquiz.enums.QuizType
import com.dorvario.espotoquiz.enums.QuizzieStatus
import com.dorvario.espotoquiz.model.DorvarioQuizzie
import java.util.Locale

/**
 * Grades an answer on the device while its request waits in the offline queue, by the same rules
 * the server grades the queued request with.
 */
object OfflineUtil {

    /**
     * Sets the quizzie's status, tries and check-out time from its user input, or from the sent
     * file's name for a photo or video, and returns the server-style message, "" as there is none.
     */
    fun solveQuest(context: Context, quizzie: DorvarioQuizzie, checkTime: String, fileName: String? = null): String {
        // Blank entries are dropped, so input of only spaces counts as no answer at all.
        val answers = quizzie.userInput.map { normalize(it) }.filter { it.isNotEmpty() }
        val correct = quizzie.solutionsCorrect.map { normalize(it) }

        // Photos and videos are solved only by a sent file; a quest without right answers (voting)
        // by any answer; multiple choice by exactly the right options; others by one right answer.
        val solved = when {
            quizzie.lsgType == QuizType.photo || quizzie.lsgType == QuizType.video -> !fileName.isNullOrEmpty()
            correct.isEmpty() -> answers.isNotEmpty()
            // Sets ignore order and repeats: inputs "b", "a", "a" match solutions "a", "b".
            quizzie.lsgType == QuizType.mc || quizzie.lsgType == QuizType.open_mc -> answers.toSet() == correct.toSet()
            else -> answers.any { it in correct }
        }

        // A solved quest keeps the tries it has left.
        if (solved) {
            quizzie.status = QuizzieStatus.solved
        } else if (quizzie.tries > 0) {
            // Fewer than one try means unlimited tries.
            quizzie.tries--
            if (quizzie.tries == 0) {
                quizzie.status = QuizzieStatus.failed
            }
        }
        // Set on every call, whether the answer solved, failed or left the quest open.
        quizzie.setQuestCheckOutDate(checkTime)
        return ""
    }

    /**
     * Case and outer spaces do not count: " Paris " matches "paris". Locale.ROOT gives the same
     * result under every device language.
     */
    private fun normalize(answer: String): String {
        return answer.trim().lowercase(Locale.ROOT)
    }
}
