/*
 * Holds one quiz waypoint's data: numbering, status, scoring, solutions, user input, pictures and
 * check-in and check-out dates. Dates live in DorvarioDate objects that the setters replace, and
 * the timestamp and check-in getters read from them. compareTo chooses one comparison helper from
 * QuizListPreference.sortingColumns, then negates its result when QuizListPreference.isAscending()
 * is false, so list order follows those preferences as they stand at each comparison. The list
 * fields grow through the add methods.
 */
package com.dorvario.espotoquiz.model

import android.util.Log
import com.dorvario.core.models.DorvarioDate
import com.dorvario.espotoquiz.enums.CheckInType
import com.dorvario.espotoquiz.enums.QuizType
import com.dorvario.espotoquiz.enums.QuizzieStatus
import com.dorvario.espotoquiz.enums.SortingColumns
import com.dorvario.espotoquiz.enums.VotingType
import com.dorvario.espotoquiz.preferences.QuizListPreference
import java.text.Collator
import java.util.Date
import java.util.Locale

class DorvarioQuizzie : Comparable<DorvarioQuizzie> {

  var id: Long = 0
  var answerTimeLimit: Int = 0
  var isInGame: Boolean = false
  var checkInType: CheckInType = CheckInType.withGPS
  var maxVotes: Int = 0
  var votingType: VotingType? = null
  var isMulti: Boolean = false
  /**
   * Joins number and subNumber with a dot and leaves out the sub part when subNumber is zero:
   * number 4 with subNumber 2 gives "4.2", while number 4 with subNumber 0 gives "4".
   */
  val wegpunktNummer: String
    get() {
      val builder = StringBuilder()
      builder.append(number)
      if (subNumber != 0) {
        builder.append(".")
        builder.append(subNumber)
      }
      return builder.toString()
    }
  var status: QuizzieStatus = QuizzieStatus.active
  var isVotable: Boolean? = null
  var points: Int = 0
  var isHidden: Boolean = false
    /**
     * Outside this class the flag changes only through setHide.
     */
    private set
  var waypointId: Int = 0
  var questId: Long = 0
  var number: Int = 0
  var subNumber: Int = 0
  var title: String = ""
  var text: String = ""
  var afterAnswer: String = ""
  var lsgType: QuizType = QuizType.text
  var nextAvailable: Int = 0
  var tries: Int = 0
  var dosenType: Int = 1
  /**
   * The solution and picture lists are read-only references that callers fill through the add
   * methods, while userInput is a var and can be swapped for a whole new list as well as appended
   * to.
   */
  val solutions: ArrayList<String> = ArrayList()
  val solutionsCorrect: ArrayList<String> = ArrayList()
  var userInput: ArrayList<String> = ArrayList()
  var userInputJson: String = ""
  val descriptionPictures: ArrayList<String> = ArrayList()
  val taskPictures: ArrayList<String> = ArrayList()
  var afterAnswerRight: String = ""
  var afterAnswerWrong: String = ""
  var categories: String = ""
  var name: String = ""
  var description: String = ""
  var task: String = ""
  var checkInDate: DorvarioDate
    private set
  var checkOutDate: DorvarioDate
    private set
  var exactVotes: Boolean = false
  var isMuss: Boolean = false
  var bilder = ArrayList<String>()

  /**
   * Both dates start as fresh DorvarioDate objects, so the date getters can be read before any
   * setter runs.
   */
  constructor() {
    this.checkInDate = DorvarioDate()
    this.checkOutDate = DorvarioDate()
  }

  val checkInTimeStamp: Long
    get() = this.checkInDate.dateLong

  val checkInTimeDate: Date
    get() = this.checkInDate.date

  val checkOutTimeStamp: Long
    get() = this.checkOutDate.dateLong

  /**
   * A check-in timestamp of 0 or below counts as not checked in; any value of 1 or more counts as
   * checked in.
   */
  val isCheckedIn: Boolean
    get() = this.checkInDate.dateLong >= 1

  /**
   * Each setter replaces the date object instead of mutating it, so an DorvarioDate obtained earlier
   * keeps its old value.
   */
  fun setQuestCheckinDate(checkinTimeDate: Date) {
    this.checkInDate = DorvarioDate()
    this.checkInDate.setDate(checkinTimeDate)
  }

  fun setQuestCheckinDate(checkInDateString: String) {
    this.checkInDate = DorvarioDate()
    this.checkInDate.setDate(checkInDateString)
  }

  fun setQuestCheckinTime(checkInTimeStamp: Long) {
    this.checkInDate = DorvarioDate()
    this.checkInDate.setDate(checkInTimeStamp)
  }

  fun setQuestCheckOutDate(checkOutDateString: String) {
    this.checkOutDate = DorvarioDate()
    this.checkOutDate.setDate(checkOutDateString)
  }

  fun setQuestCheckOutDate(checkOutDate: Date) {
    this.checkOutDate = DorvarioDate()
    this.checkOutDate.setDate(checkOutDate)
  }

  fun setHide(hide: Boolean) {
    this.isHidden = hide
  }

  fun addLsg(lsg: String) {
    this.solutions.add(lsg)
  }

  fun addCorrectLsg(lsg: String) {
    this.solutionsCorrect.add(lsg)
  }

  fun addUserInput(userInput: String) {
    this.userInput.add(userInput)
  }

  fun addTaskPicture(taskPicture: String) {
    this.taskPictures.add(taskPicture)
  }

  fun addDescriptionPicture(descriptionPicture: String) {
    this.descriptionPictures.add(descriptionPicture)
  }

  override fun compareTo(another: DorvarioQuizzie): Int {

    // The when has no else branch and is used as a value, so it must cover every SortingColumns
    // constant, and adding a constant means adding a branch here.
    val result: Int = when (QuizListPreference.sortingColumns) {

      SortingColumns.number -> compareNumber(another)

      SortingColumns.points -> comparePoints(another)

      SortingColumns.name -> compareNames(another)

      SortingColumns.status -> compareStatus(another)

      SortingColumns.category -> compareCategory(another)

      SortingColumns.type -> compareQuizType(another)
    }

    // Multiplying by -1 reverses the order for descending lists, so a helper's 1 becomes -1.
    if (!QuizListPreference.isAscending()) {
      return result * -1
    }

    return result
  }

  /**
   * Compares number first and looks at subNumber only when the numbers match: 3.5 against 4.0
   * gives -1 from the numbers alone, 4.1 against 4.2 gives -1 from the sub-numbers, and 4.2
   * against 4.2 gives 0.
   */
  private fun compareNumber(another: DorvarioQuizzie): Int {
    val startLsNumber = this.number
    val startSubNumber = this.subNumber

    val endLsNumber = another.number
    val endSubNumber = another.subNumber

    if (startLsNumber == endLsNumber) {
      if (startSubNumber < endSubNumber) {
        return -1
      } else if (startSubNumber > endSubNumber) {
        return 1
      } else {
        return 0
      }
    }

    if (startLsNumber < endLsNumber) {
      return -1
    } else if (startLsNumber > endLsNumber) {
      return 1
    }

    return 0
  }

  private fun comparePoints(another: DorvarioQuizzie): Int {
    if (this.points < another.points) {
      return -1
    } else if (this.points > another.points) {
      return 1
    } else {
      return 0
    }
  }

  private fun compareNames(another: DorvarioQuizzie): Int {

    return compareString(this.name, another.name)
  }

  /**
   * Orders by each status's id value, so the sort follows those ids rather than the names of the
   * statuses.
   */
  private fun compareStatus(another: DorvarioQuizzie): Int {
    if (this.status.id < another.status.id) {
      return -1
    } else if (this.status.id > another.status.id) {
      return 1
    } else {
      return 0
    }
  }

  private fun compareCategory(another: DorvarioQuizzie): Int {

    return compareString(this.categories, another.categories)
  }

  /**
   * A new German collator is built on every call. Its SECONDARY strength ignores case but still
   * separates accents, so "müller" equals "Müller" (result 0) while "Muller" and "Müller" differ.
   */
  private fun compareString(thisString: String, anotherString: String): Int {
    val collator = Collator.getInstance(Locale.GERMAN)
    collator.strength = Collator.SECONDARY
    return collator.compare(thisString, anotherString)
  }

  private fun compareQuizType(another: DorvarioQuizzie): Int {

    // Orders by the id of each quiz type, lowest first.
    try {
      if (this.lsgType.id < another.lsgType.id) {
        return -1
      } else if (this.lsgType.id > another.lsgType.id) {
        return 1
      } else {
        return 0
      }
    } catch (e: UnsupportedOperationException) {
      // If reading a type id throws UnsupportedOperationException, the error is logged and this
      // quizzie is placed after the other.
      Log.e(LOG_TAG, "", e)
      return 1
    }
  }

  override fun toString(): String {
    // The "id=" entry prints waypointId instead of id, and "indoor=" prints checkInType. The entry
    // list is fixed, so solutions, user input and dates never show up in this text.
    val sb = StringBuilder("DorvarioQuizzie [").append("id=").append(this.waypointId)
        .append(", waypointNr=").append(this.wegpunktNummer)
        .append(", questId=").append(this.questId)
        .append(", title=").append(this.title)
        .append(", time_limit=").append(this.answerTimeLimit)
        .append(", dosenType=").append(this.dosenType)
        .append(", status=").append(this.status)
        .append(", multi=").append(this.isMulti)
        .append(", isMuss=").append(this.isMuss)
        .append(", nextAvailable=").append(this.nextAvailable)
        .append(", points=").append(this.points)
        .append(", indoor=").append(this.checkInType)
        .append(", hide=").append(this.isHidden)
        .append(", tries=").append(this.tries)
        .append("]")

    return sb.toString()
  }

  companion object {

    /**
     * The simple class name serves as the log tag for the error logged in compareQuizType.
     */
    private val LOG_TAG = DorvarioQuizzie::class.java.simpleName
  }
}
