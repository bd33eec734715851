/*
 * Keeps the quiz's waypoint list in an ObjectBox store, keeps related settings (feature flags,
 * URLs, last-update timestamp) in the preference store reached through getPref, and loads that
 * list from the server. retrieveWaypointList chooses a full load, an update-only load or no
 * request at all, based on shouldUpdateNextTime, the given LoadingBehavior and whether the box is
 * empty. The nested controller merges the server response with waypoints that still have queued
 * offline requests, writes the result to the box and then runs the filter pass. The filter pass
 * walks every stored waypoint in number order, decides which are in the game and sums the points
 * of solved ones. The sort column and directions, currentPoints and the last local change time are
 * held only in memory.
 */
package com.dorvario.espotoquiz.preferences

import android.app.Activity
import android.content.Context
import android.os.SystemClock

import com.dorvario.client.RequestClient
import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.models.DorvarioDate
import com.dorvario.core.preferences.AbstractPreference
import com.dorvario.espotoquiz.client.UseCase
import com.dorvario.espotoquiz.controller.AbstractServerRequestController
import com.dorvario.espotoquiz.enums.LoadingBehavior
import com.dorvario.espotoquiz.enums.QuizzieDosenType
import com.dorvario.espotoquiz.enums.QuizzieStatus
import com.dorvario.espotoquiz.enums.SortingColumns
import com.dorvario.espotoquiz.model.DorvarioQuizzie
import com.dorvario.espotoquiz.model.DorvarioQuizzie_
import com.dorvario.espotoquiz.model.MyObjectBox
import com.dorvario.espotoquiz.model.lists.interfaces.IQuizListResponseCallback
import com.dorvario.espotoquiz.response.QuizListResponse
import com.dorvario.espotoquiz.viewadapter.IParamsHolder
import com.dorvario.espotoquiz.viewadapter.ParamsHolder
import com.google.gson.JsonObject

import io.objectbox.Box
import io.objectbox.kotlin.query

import java.util.ArrayList

/**
 * As a Kotlin object, its state is shared process-wide, and the init block runs on first access.
 */
object QuizListPreference : AbstractPreference() {

    private val LOG_TAG = QuizListPreference::class.java.name
    private val PREFS_NAME = "QUIZLIST"
    private val PREF_TIMESTAMP_LAST_QUIZLIST_UPDATE = "PREF_TIMESTAMP_LAST_QUIZLIST_UPDATE"

    private val PREF_BASE_URL = "PREF_BASE_URL"
    private val PREF_SERVER_URL = "PREF_SERVER_URL"

    private val PREF_HAVING_QR = "PREF_HAVING_QR"
    private val PREF_HAVING_AR = "PREF_HAVING_AR"
    private val PREF_HAVING_PW = "PREF_HAVING_PW"

    /**
     * Assigned in init. Most readers go through ?. and return an empty list, 0 or null while it is
     * unset.
     */
    private var quizzieBox: Box<DorvarioQuizzie>? = null

    /**
     * Rebuilt from 0 by every filterList pass, and raised between passes by
     * updateWaypointAfterSolving.
     */
    private var currentPoints = 0
    /**
     * While true, retrieveWaypointList always does a full load, whatever LoadingBehavior is
     * passed. A successful load sets it to false, and clear() sets it back to true.
     */
    var shouldUpdateNextTime = true
    /**
     * There is one direction flag per SortingColumns value, and true means ascending. isAscending
     * reads only the flag of the selected column.
     */
    private var ascendingNumber = true
    private var ascendingPoints = true
    private var ascendingName = true
    private var ascendingStatus = true
    private var ascendingCategory = true
    private var ascendingType = true
    var sortingColumns: SortingColumns = SortingColumns.number

    /**
     * Holds SystemClock.elapsedRealtime() milliseconds, so values compare only within one device
     * boot. It is set in init, by every updateQuizzie and after every successful list load.
     */
    var lastWaypointUpdate = 0L
        private set

    private fun updateLastWaypointUpdate() {
        lastWaypointUpdate = SystemClock.elapsedRealtime()
    }

    override val prefsName: String = PREFS_NAME

    fun getCurrentPoints(): Int {
        return currentPoints
    }

    fun setHavingQr(context: Context, havingQr: Boolean) {
        getPref(context).write(PREF_HAVING_QR, havingQr)
    }

    fun getHavingQr(context: Context): Boolean {
        return getPref(context).readValue(PREF_HAVING_QR, false)
    }

    fun setHavingAr(context: Context, havingAr: Boolean) {
        getPref(context).write(PREF_HAVING_AR, havingAr)
    }

    fun getHavingAr(context: Context): Boolean {
        return getPref(context).readValue(PREF_HAVING_AR, false)
    }

    fun setHavingPw(context: Context, havingPw: Boolean) {
        getPref(context).write(PREF_HAVING_PW, havingPw)
    }

    fun getHavingPw(context: Context): Boolean {
        return getPref(context).readValue(PREF_HAVING_PW, false)
    }

    fun setBaseUrl(context: Context, baseUrl: String) {
        getPref(context).write(PREF_BASE_URL, baseUrl)
    }

    fun getBaseUrl(context: Context): String {
        return getPref(context).readValue(PREF_BASE_URL, "")
    }

    fun setServerUrl(context: Context, serverUrl: String) {
        getPref(context).write(PREF_SERVER_URL, serverUrl)
    }

    fun getServerUrl(context: Context): String {
        return getPref(context).readValue(PREF_SERVER_URL, "")
    }

    fun updateLastQuizUpdateTimeStamp(context: Context) {
        // Server time from EventPreference is stored, not the device clock, so the later "past"
        // request parameter is on the server's timeline.
        val currentDate = EventPreference.getCurrentServerTimeStamp(context)
        getPref(context).write(PREF_TIMESTAMP_LAST_QUIZLIST_UPDATE, currentDate)
    }

    /**
     * 0 means no list has been stored yet. The update-only request then omits its "past"
     * parameter.
     */
    fun getLastQuizUpdateTimeStamp(context: Context): Long {
        return getPref(context).readValue(PREF_TIMESTAMP_LAST_QUIZLIST_UPDATE, 0L)
    }

    /**
     * Removes every stored waypoint but leaves the preferences and currentPoints as they are. The
     * flag forces the next retrieveWaypointList to do a full load.
     */
    fun clear() {
        quizzieBox?.removeAll()
        shouldUpdateNextTime = true
    }

    init {
        // The box must exist before any query. It is built from DorvarioCoreApplication's app
        // context, so that context has to be available on first access.
        initDBBox()
        updateLastWaypointUpdate()
    }

    private fun initDBBox() {
        // The store is named after LOG_TAG, the class's fully qualified name, so every process
        // start opens the same database.
        quizzieBox = MyObjectBox.builder().androidContext(DorvarioCoreApplication.getAppContext()).name(LOG_TAG).build().boxFor(DorvarioQuizzie::class.java)
    }

    /**
     * Only waypoints that are in the game and not hidden are listed, sorted by DorvarioQuizzie's
     * natural order.
     */
    fun getQuizzieList(): ArrayList<DorvarioQuizzie> {
        quizzieBox?.let {
            val query = it.query {
                equal(DorvarioQuizzie_.isInGame, true)
                equal(DorvarioQuizzie_.isHidden, false)
            }

            // The query result is copied into a mutable ArrayList so it can be sorted with
            // DorvarioQuizzie's Comparable order. No matches give an empty list.
            val list = ArrayList(query.find())
            list.sort()
            return list
        }
        return ArrayList()
    }

    fun getAllWaypointListCount(): Int {
        // Counts every stored record, including hidden waypoints and those out of the game.
        return quizzieBox?.count()?.toInt() ?: 0
    }

    private fun getActiveWaypointListCount(): Int {
        quizzieBox?.let {
            val query = it.query {
                // Status is matched by its enum id. Unlike getQuizzieList, this does not exclude
                // hidden waypoints.
                equal(DorvarioQuizzie_.status, QuizzieStatus.active.id.toLong())
                equal(DorvarioQuizzie_.isInGame, true)
            }
            return query.count().toInt()
        }
        return 0
    }

    fun hasActiveWaypoints(): Boolean {
        return getActiveWaypointListCount() > 0
    }

    fun getQuizzie(quizzieId: Int): DorvarioQuizzie? {
        // 0 stands for "no waypoint" here, just as nextAvailable 0 does in
        // updateNextWaypointAfterSolving. The lookup is by waypointId, not by the box id, and
        // findFirst returns a single match.
        if (quizzieId == 0) {
            return null
        }
        quizzieBox?.let {
            val query = it.query {
                equal(DorvarioQuizzie_.waypointId, quizzieId.toLong())
            }
            return query.findFirst()
        }
        return null
    }

    /**
     * Walks the visible list in sorted order. With ids 3, 5, 8: asking for 5 gives 3, asking for 3
     * gives 3 because the first entry has no predecessor, and an unlisted id is returned
     * unchanged.
     */
    fun getPreviousWaypointId(waypointId: Int): Int {
        var lastWaypointId = waypointId
        for (quizzie in getQuizzieList()) {
            if (quizzie.waypointId == waypointId) {
                return lastWaypointId
            }
            lastWaypointId = quizzie.waypointId
        }
        return waypointId
    }

    /**
     * With ids 3, 5, 8: asking for 5 gives 8, while asking for 8 (the last entry) or an unlisted
     * id returns the same id.
     */
    fun getNextWaypointId(waypointId: Int): Int {
        var waypointFound = false
        for (quizzie in getQuizzieList()) {
            if (waypointFound) {
                return quizzie.waypointId
            }
            if (quizzie.waypointId == waypointId) {
                waypointFound = true
            }
        }
        return waypointId
    }

    /**
     * Deletes every record with this waypointId. Id 0 is ignored.
     */
    fun removeQuizzie(quizzieId: Int) {
        if (quizzieId == 0) {
            return
        }
        val query = quizzieBox!!.query {
            equal(DorvarioQuizzie_.waypointId, quizzieId.toLong())
        }
        query.remove()
    }

    fun updateQuizzie(quizzie: DorvarioQuizzie) {
        // ObjectBox put inserts a record whose id is 0 and replaces the record with the same id
        // otherwise. The change time is bumped even when nothing was written.
        quizzieBox?.put(quizzie)
        updateLastWaypointUpdate()
    }

    fun updateWaypointAfterSolving(quizzie: DorvarioQuizzie) {
        // The waypoint is stored first, and then the follow-up depends on its dosenType.
        updateQuizzie(quizzie)
        if (quizzie.status == QuizzieStatus.solved) {
            // These points are added after updateQuizzie; a full filter pass below counts them
            // anew from the stored waypoints.
            currentPoints += quizzie.points
        }
        // A single or milestone waypoint with negative nextAvailable acts as a barrier in
        // filterList, hiding everything after it while it is unsolved, so a full pass re-evaluates
        // the whole list.
        if (QuizzieDosenType.valueOf(quizzie.dosenType) == QuizzieDosenType.single || QuizzieDosenType.valueOf(quizzie.dosenType) == QuizzieDosenType.milestone) {
            if (quizzie.nextAvailable < 0) {
                updateAndFilterAllWaypoints()
            }
        } else if (QuizzieDosenType.valueOf(quizzie.dosenType) == QuizzieDosenType.multi) {
            // For a multi chain, only a solved step unlocks the waypoint named by nextAvailable.
            if (quizzie.status == QuizzieStatus.solved) {
                updateNextWaypointAfterSolving(quizzie)
            }
        } else if (QuizzieDosenType.valueOf(quizzie.dosenType) == QuizzieDosenType.route || QuizzieDosenType.valueOf(quizzie.dosenType) == QuizzieDosenType.hiddenRoute) {
            // A route step moves on when it is finished either way, solved or failed.
            if (quizzie.status == QuizzieStatus.solved || quizzie.status == QuizzieStatus.failed) {
                updateNextWaypointAfterSolving(quizzie)
            }
        }
    }

    private fun updateNextWaypointAfterSolving(quizzie: DorvarioQuizzie) {
        // 0 means there is no follow-up, and a waypoint pointing at itself is left unchanged.
        if (quizzie.nextAvailable == 0 || quizzie.nextAvailable == quizzie.waypointId) {
            return
        }
        // If the follow-up waypoint is not stored, nothing happens. Otherwise it enters the game,
        // and only an inactive status is raised to active.
        val nextQuizzie = getQuizzie(quizzie.nextAvailable)
        if (nextQuizzie != null) {
            nextQuizzie.isInGame = true
            if (nextQuizzie.status == QuizzieStatus.inactive) {
                nextQuizzie.status = QuizzieStatus.active
            }
            updateQuizzie(nextQuizzie)
        }
    }


    /**
     * Choosing the current column again flips its direction. Choosing another column keeps that
     * column's last direction: after number, number, name, number, the list is back on number,
     * sorted descending.
     */
    fun sortWaypointListBy(column: SortingColumns) {
        if (sortingColumns == column) {
            switchSorting(column)
        }
        sortingColumns = column
    }

    private fun switchSorting(column: SortingColumns) {
        when (column) {
            SortingColumns.number -> ascendingNumber = !ascendingNumber
            SortingColumns.points -> ascendingPoints = !ascendingPoints
            SortingColumns.name -> ascendingName = !ascendingName
            SortingColumns.status -> ascendingStatus = !ascendingStatus
            SortingColumns.category -> ascendingCategory = !ascendingCategory
            SortingColumns.type -> ascendingType = !ascendingType
            else -> {
            }
        }
    }

    /**
     * Puts every column back to ascending and selects number.
     */
    fun resetSortingColumn() {
        ascendingNumber = true
        ascendingPoints = true
        ascendingName = true
        ascendingStatus = true
        ascendingCategory = true
        ascendingType = true
        sortingColumns = SortingColumns.number
    }

    fun isAscending(): Boolean {
        // The when is exhaustive over SortingColumns, so it needs no else branch.
        return when (sortingColumns) {
            SortingColumns.name -> ascendingName
            SortingColumns.number -> ascendingNumber
            SortingColumns.points -> ascendingPoints
            SortingColumns.status -> ascendingStatus
            SortingColumns.category -> ascendingCategory
            SortingColumns.type -> ascendingType
        }
    }


    /**
     * One instance serves one request. preExecute records waypoints with queued requests,
     * onWorkerSuccess merges and stores the list, and onSuccess bumps the change time and notifies
     * the callback. Failures reach the callback through onAfterError or onOfflineException.
     */
    private class GetWaypointListController constructor(val activity: Activity, private val callback: IQuizListResponseCallback?, override val showProgress: Boolean) : AbstractServerRequestController<QuizListResponse>(activity) {

        /**
         * Filled by preExecute from RequestClient's queue and cleared on each run, so ids from an
         * earlier run never carry over.
         */
        private val waypointsInQueue = ArrayList<Int>()

        /**
         * Must be set before execute(), because paramHolder and onWorkerSuccess both read it.
         */
        var updateOnly = false

        override val useCase: UseCase
            get() = UseCase.GET_ALL_WP

        override val paramHolder: IParamsHolder
            get() {

            val paramsHolder = ParamsHolder(activity)

            if (updateOnly) {
                val lastQuizUpdateTimeStamp = getLastQuizUpdateTimeStamp(activity)
                if (lastQuizUpdateTimeStamp > 0) {
                    val dorvarioDate = DorvarioDate()
                    // The stored timestamp is raised by 1000 before formatting, so a stored 5000
                    // is sent as the date for 6000.
                    dorvarioDate.setDate(lastQuizUpdateTimeStamp + 1000)
                    paramsHolder.setParameter("past", dorvarioDate.stringDate)
                }
            }

            return paramsHolder
        }

        override fun preExecute() {
            waypointsInQueue.clear()
            for (queuedRequest in RequestClient.queueGetAll(null)) {

                // Only queued entries with a non-null "waypointID" parameter are considered, and
                // that value is read as a String.
                if (queuedRequest.getParameters().containsKey("waypointID") && queuedRequest.getParameters()["waypointID"] != null) {
                    try {
                        waypointsInQueue.add((queuedRequest.getParameters()["waypointID"] as String).toInt())
                    } catch (e: NumberFormatException) {
                        // non-numeric waypoint ids are skipped
                    }
                }
            }
        }

        override fun createResponse(jsonObject: JsonObject): QuizListResponse {
            return QuizListResponse(jsonObject)
        }

        override fun onSuccess(response: QuizListResponse) {
            updateLastWaypointUpdate()
            callback?.onQuizListRetrieved()
        }

        override fun onWorkerSuccess(response: QuizListResponse) {
            // The response's own list is changed in place below and then stored.
            val waypointList = response.quizList

            // waypoints with pending offline requests keep their locally stored state
            if (waypointsInQueue.isNotEmpty()) {
                // Iterating over a copy lets entries be removed from waypointList during the loop
                // without a ConcurrentModificationException.
                for (waypoint in ArrayList(waypointList)) {
                    if (waypointsInQueue.contains(waypoint.waypointId)) {
                        waypointList.remove(waypoint)
                        getQuizzie(waypoint.waypointId)?.let {
                            // Resetting id to 0 makes put() insert the stored copy as a new
                            // object, so the clear() in full-load mode cannot lose it; an
                            // update-only load takes the stored id back below.
                            it.id = 0L
                            waypointList.add(it)
                        }
                    }
                }
            }

            if (!updateOnly) {
                // A full load wipes the box first, so the merged list replaces everything. clear()
                // also sets shouldUpdateNextTime, which is reset again below.
                clear()
            } else {
                // An update-only load keeps each stored waypoint's id, so put() replaces that record
                // instead of adding a copy beside it.
                waypointList.forEach { it.id = getQuizzie(it.waypointId)?.id ?: 0L }
            }
            quizzieBox?.put(waypointList)

            // From here on, the LoadingBehavior passed to retrieveWaypointList decides how later
            // loads happen.
            shouldUpdateNextTime = false

            // Runs after storing so isInGame, activation and currentPoints reflect the merged
            // list.
            updateAndFilterAllWaypoints()

            setHavingQr(context, response.isHavingQr)
            setHavingAr(context, response.isHavingAr)
            setHavingPw(context, response.isHavingPw)

            // Both URLs must be present in the response. A null throws here, after the list has
            // already been stored and filtered.
            setBaseUrl(context, response.baseUrl!!)
            setServerUrl(context, response.serverUrl!!)

            // Written last, so if an earlier step throws, the older timestamp stays and the next
            // update-only load asks from that earlier point.
            updateLastQuizUpdateTimeStamp(activity)
        }

        private fun postError() {

        }

        override fun onErrorResponse(errorResponse: ErrorResponse) {
            super.onErrorResponse(errorResponse)
            postError()
        }

        override fun onAfterError(errorResponse: ErrorResponse) {
            // Error responses reach the callback here, while the overrides around it only pass
            // through to the base class.
            callback?.errorRetrievingQuizList(errorResponse)
        }

        override fun onAuthException(exception: AuthFailedException, errorResponse: ErrorResponse?) {
            super.onAuthException(exception, errorResponse)
            postError()
        }

        override fun onOfflineException(offlineException: OfflineException): Boolean {
            // When offline, the callback receives a null error response, and the base class
            // decides the return value.
            callback?.errorRetrievingQuizList(null)
            return super.onOfflineException(offlineException)
        }

        override fun onException(exception: ClientException) {
            super.onException(exception)
            postError()
        }
    }

    /**
     * Generates Java overloads so callers can omit callback and showLoading.
     */
    @JvmOverloads
    fun retrieveWaypointList(activity: Activity, behavior: LoadingBehavior, callback: IQuizListResponseCallback? = null, showLoading: Boolean = true) {
        // The first call after process start or after clear() therefore always performs a full
        // load.
        if (shouldUpdateNextTime) {
            retrieveNewWaypointListFromServer(activity, callback, showLoading)
        } else {
            when (behavior) {
                LoadingBehavior.LoadListIfEmpty -> retrieveWaypointListFromServerIfEmpty(activity, callback, showLoading)
                LoadingBehavior.LoadNewList -> retrieveNewWaypointListFromServer(activity, callback, showLoading)
                LoadingBehavior.UpdateListOrLoadIfEmpty -> updateOrLoadNewQuizListFromServer(activity, callback, showLoading)
            }
        }
    }

    private fun retrieveWaypointListFromServerIfEmpty(activity: Activity, callback: IQuizListResponseCallback?, showLoading: Boolean) {
        quizzieBox?.let {
            // With stored waypoints, the callback fires at once without a request, and
            // lastWaypointUpdate is not touched.
            if (!it.isEmpty) {
                callback?.onQuizListRetrieved()
                return
            }
        }
        retrieveNewWaypointListFromServer(activity, callback, showLoading)
    }

    private fun updateOrLoadNewQuizListFromServer(activity: Activity, callback: IQuizListResponseCallback?, showLoading: Boolean) {
        quizzieBox?.let {
            if (!it.isEmpty) {
                // An update-only load needs stored records to match ids against. An empty box
                // falls through to a full load.
                val controller = GetWaypointListController(activity, callback, showLoading)
                controller.updateOnly = true
                controller.execute()
                return
            }
        }
        retrieveNewWaypointListFromServer(activity, callback, showLoading)
    }

    private fun retrieveNewWaypointListFromServer(activity: Activity, callback: IQuizListResponseCallback?, showLoading: Boolean) {
        GetWaypointListController(activity, callback, showLoading).execute()
    }

    fun updateAndFilterAllWaypoints() {
        // Reads every stored waypoint ordered by number, filters the list in place and writes it
        // all back. filterList relies on that order.
        quizzieBox ?: return

        val query = quizzieBox!!.query {
            order(DorvarioQuizzie_.number)
        }
        val list = query.find()

        filterList(list)

        quizzieBox?.put(list)
    }

    /**
     * A single or milestone waypoint that is still inactive or active with negative nextAvailable
     * sets inactiveRouteFound. Every later waypoint then leaves the game, and that flag is never
     * cleared. In multi and route chains, the first unfinished step is activated and stays in the
     * game, and later multi or route steps drop out until a single or milestone clears
     * inactiveMultiFound. Example: 1 multi solved, 2 multi active, 3 route inactive, 4 single
     * gives 1, 2 and 4 in the game and 3 out.
     */
    private fun <L : List<DorvarioQuizzie>> filterList(waypointList: L) {
        var inactiveRouteFound = false
        var inactiveMultiFound = false
        currentPoints = 0
        for (waypoint in waypointList) {
            if (inactiveRouteFound) {
                waypoint.isInGame = false
            } else if (QuizzieDosenType.valueOf(waypoint.dosenType) == QuizzieDosenType.single || QuizzieDosenType.valueOf(waypoint.dosenType) == QuizzieDosenType.milestone) {
                waypoint.isInGame = true
                if ((waypoint.status == QuizzieStatus.inactive || waypoint.status == QuizzieStatus.active) && waypoint.nextAvailable < 0) {
                    inactiveRouteFound = true
                }
                inactiveMultiFound = false
            } else if (QuizzieDosenType.valueOf(waypoint.dosenType) == QuizzieDosenType.multi) {
                if (inactiveMultiFound) {
                    waypoint.isInGame = false
                } else {
                    waypoint.isInGame = true
                    if (waypoint.status == QuizzieStatus.inactive) {
                        waypoint.status = QuizzieStatus.active
                    }

                    if (waypoint.status == QuizzieStatus.solved) {
                        inactiveMultiFound = false
                    } else {
                        inactiveMultiFound = true
                    }
                }
            } else if (QuizzieDosenType.valueOf(waypoint.dosenType) == QuizzieDosenType.route || QuizzieDosenType.valueOf(waypoint.dosenType) == QuizzieDosenType.hiddenRoute) {
                if (inactiveMultiFound) {
                    waypoint.isInGame = false
                } else {
                    waypoint.isInGame = true
                    if (waypoint.status == QuizzieStatus.inactive) {
                        waypoint.status = QuizzieStatus.active
                    }
                    if (waypoint.status == QuizzieStatus.solved || waypoint.status == QuizzieStatus.failed) {
                        inactiveMultiFound = false
                    } else {
                        inactiveMultiFound = true
                    }
                }
            }
            // Every solved waypoint adds its points; each pass starts again from 0.
            if (waypoint.status == QuizzieStatus.solved) {
                currentPoints += waypoint.points
            }
        }
    }
}
