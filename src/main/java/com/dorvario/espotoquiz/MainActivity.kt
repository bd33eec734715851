/*
 * The activity decides on every resume how the app should start and then loads the selected event.
 * The choices are a check-in from a QR code passed in the launch intent, the login screen, event
 * selection, a fresh event load, or finishing start-up with stored data. Loading an event starts
 * the event request, the branding zip, the spot list and, if wanted, the offline zip. Each of
 * these sets one of four flags when it ends and then calls doAfterEventCheckIn, which goes on only
 * when all four are set. The companion flags last for the whole process: one stops start-up work
 * from repeating on later resumes, and one makes onDestroy end the process after the user confirms
 * exit.
 */
package com.dorvario.espotoquiz

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.dorvario.client.RequestClient
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.client.download.IServerFile
import com.dorvario.client.download.SimpleDownloadListener
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.callbacks.CallbackInt
import com.dorvario.core.utils.UtilStorage
import com.dorvario.espotoquiz.client.UseCase
import com.dorvario.espotoquiz.controller.SimpleServerRequestController
import com.dorvario.espotoquiz.enums.FragmentEnum
import com.dorvario.espotoquiz.enums.LoadingBehavior
import com.dorvario.espotoquiz.model.lists.interfaces.IQuizListResponseCallback
import com.dorvario.espotoquiz.preferences.EventPreference
import com.dorvario.espotoquiz.preferences.PersonPreference
import com.dorvario.espotoquiz.preferences.PersonSettingsPreference
import com.dorvario.espotoquiz.preferences.PlayerInfoPreference
import com.dorvario.espotoquiz.preferences.QuizListPreference
import com.dorvario.espotoquiz.preferences.SettingsPreference
import com.dorvario.espotoquiz.response.EventFileListResponse
import com.dorvario.espotoquiz.response.EventResponse
import com.dorvario.espotoquiz.response.PersonResponse
import com.dorvario.espotoquiz.response.PlayerInfoResponse
import com.dorvario.espotoquiz.system.DialogUtil
import com.dorvario.espotoquiz.system.DorvarioDialog
import com.dorvario.espotoquiz.system.EventsUtil
import com.dorvario.espotoquiz.system.FragmentsUtil
import com.dorvario.espotoquiz.system.LoginUtil
import com.dorvario.espotoquiz.system.Util
import com.dorvario.espotoquiz.timer.DorvarioTimerManager
import com.dorvario.espotoquiz.websockets.WebSocketMaster
import com.dorvario.vidinoti.models.DorvarioQR
import com.google.gson.JsonObject

import java.io.File
import java.util.ArrayList

class MainActivity : AbstractConfigurationControlActivity(), DorvarioTimerManager.DorvarioTimerListener {

    /**
     * Created only in onCreate, and only when the intent carries a non-empty QR string; init
     * checks its basicQR first, before any login check.
     */
    private var dorvarioQR: DorvarioQR? = null
    /**
     * Set to true when initEvent starts and back to false once all four loading flags have been
     * met.
     */
    private var isLoadingEventData = false
    /**
     * Set by the setBranding callback after the branding files download; the offline path also
     * sets it so the gate is not left waiting.
     */
    internal var brandingLoaded = false
    internal var eventLoaded = false
    /**
     * Set to true at once when the event has no automatic offline download, so the gate does not
     * wait for a zip that is never fetched.
     */
    internal var offlineDataLoadedIfNeeded = false
    internal var spotsLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The getter returns an empty string when there is no intent or no extra, so an empty
        // value here means no QR check-in.
        val qrCheckInAtStart = qrCodeAtStart
        if (qrCheckInAtStart.isNotEmpty()) {
            dorvarioQR = DorvarioQR(this, qrCheckInAtStart)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the login activity or EasyEventSelection walks
        // through the start-up choices again.
        init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LoginUtil.onHandleLoginResult(this, requestCode, resultCode, data)
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
            Log.v(LOG_TAG, "onDestroy(): finished")
            // Only terminate sets this flag, so a normal destroy, such as on rotation, leaves the
            // process running; an exception during teardown is only logged.
            if (isAppClosing) {
                System.exit(0)
            }
        }
        catch (e: Exception) {
            Log.e(LOG_TAG, "Exception while closing app", e)
        }
    }

    override fun onBackPressed() {
        // An open drawer takes the back press first, and no navigation happens.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList)
        }
        else {
            val fragmentEnum = FragmentsUtil.getCurrentFragmentEnum()
            // From these detail screens, back returns to the fragment that FragmentsUtil reports
            // as the previous one.
            if (fragmentEnum == FragmentEnum.STATISTIC
                    || fragmentEnum == FragmentEnum.STATISTIC_SINGLE
                    || fragmentEnum == FragmentEnum.STATISTIC_OWN
                    || fragmentEnum == FragmentEnum.CHAT_ADD
                    || fragmentEnum == FragmentEnum.CHAT_EDIT
                    || fragmentEnum == FragmentEnum.QUIZ
                    || fragmentEnum == FragmentEnum.QUIZIMAGES
                    || fragmentEnum == FragmentEnum.REGISTER
                    || fragmentEnum == FragmentEnum.SETTINGS
                    || fragmentEnum == FragmentEnum.PRIVACY_POLICY
                    || fragmentEnum == FragmentEnum.IMPRINT
                    || fragmentEnum == FragmentEnum.LICENCES) {
                setFragment(FragmentsUtil.getPreviousFragmentEnum())
            }
            else if (fragmentEnum == FragmentEnum.EVENTS && FragmentsUtil.peekPreviousFragmentEnum() == FragmentEnum.EASY_EVENT_SELECTION) {
                setFragment(FragmentsUtil.getPreviousFragmentEnum())
            }
            else if (fragmentEnum == FragmentEnum.INFO
                    || fragmentEnum == FragmentEnum.SIGNIN
                    || fragmentEnum == FragmentEnum.EASY_EVENT_SELECTION
                    || fragmentEnum == FragmentEnum.IMAGE_CROPPER) {
                askUserAboutExit()
            }
            else {
                setFragment(FragmentEnum.INFO)
            }
        }
    }

    /**
     * Timer ticks need no work in this activity.
     */
    override fun onTimerTick() {

    }

    /**
     * Reads the intent extra again on each access and falls back to an empty string, so callers
     * never get null.
     */
    private val qrCodeAtStart :String
        get(){
            if (intent != null) {
                val stringExtra = getIntent().getStringExtra(MainActivity.KEY_QR_CODE_AT_START)
                if (stringExtra != null) {
                    return stringExtra
                }
            }
            return ""
        }


    /**
     * The branches run in order and only the first match runs. For example, a logged-in user with
     * a stored, current, non-main event and firstStartCheckDone false reaches doAfterAppStart; if
     * firstStartCheckDone is already true, nothing happens.
     */
    internal fun init() {
        if (dorvarioQR?.basicQR != null && dorvarioQR?.basicQR?.isNotEmpty() == true) {
            // The callback ignores the response and always loads the event again through
            // initEvent.
            EventsUtil.readNewEvent(this, dorvarioQR, true, object : CallbackResponse<EventResponse> {
                override fun call(response: EventResponse?) {
                    initEvent()
                }
            })
        }
        else if (!SettingsPreference.isLoggedIn()) {
            LoginUtil.startLoginActivity(this)
        }
        else if (EventPreference.getEventResponse(this) == null) {
            val intent = Intent(this, EasyEventSelection::class.java)
            startActivity(intent)
        }
        else if (EventPreference.isEventToRefresh(this)
                || SettingsPreference.offlineDataDownloadCorrect(this) == false) {
            initEvent()
        }
        else if (EventPreference.getEventResponse(this)!!.isMainEvent && !firstStartCheckDone) {
            val eventsIntent = Intent(this, EasyEventSelection::class.java)
            startActivity(eventsIntent)
        }
        else if (!firstStartCheckDone) {
            doAfterAppStart()
        }
    }

    override fun initEvent() {
        // The request's callbacks either set the loading flags one by one or, on any failure, take
        // the offline path that sets all of them.
        isLoadingEventData = true
        val controller = object : SimpleServerRequestController<EventResponse>(this@MainActivity, UseCase.GET_EVENT, null) {
            public override fun createResponse(jsonObject: JsonObject): EventResponse {
                return EventResponse(jsonObject)
            }

            public override fun onSuccess(response: EventResponse) {
                try {
                    EventPreference.saveEventResponse(response, this@MainActivity)
                    EventPreference.setTsbForEventResponse(this@MainActivity)
                    EventPreference.setEventBranded(response.isBranded, this@MainActivity)
                    // The event is stored first, and the quiz list is then marked to be reloaded,
                    // since the spot list belongs to this event.
                    QuizListPreference.shouldUpdateNextTime = true
                    try {
                        // The event id comes as a string; if it is not numeric, the error is
                        // logged and the stored selected id stays unchanged.
                        SettingsPreference.storeSelectedEventID(Integer.parseInt(response.eventId))
                    }
                    catch (e: NumberFormatException) {
                        Log.e(LOG_TAG, "Could not parse " + response.eventId)
                    }

                    // Stale files are deleted before the branding and offline downloads start, so
                    // new files are not removed afterwards.
                    checkForCorrectZipFiles(response)
                    downloadBrandingZip()
                    downloadSpots()
                    // Offline data is fetched only when the event both offers it and asks for it
                    // to download automatically.
                    if (response.isOfflineModeAvailable && response.isDownloadingOfflineDataAutomatically) {
                        downloadOfflineData()
                    }
                    else {
                        offlineDataLoadedIfNeeded = true
                    }
                    // Chat messages are kept when the last start ran offline, and that mark is
                    // cleared right after.
                    if (!appWasStartingInOfflineMode) {
                        clearChatMessages(true)
                    }
                    resetWaypointListColumnSorting()
                    appWasStartingInOfflineMode = false

                    // eventLoaded is set only after all downloads have started, so a download that
                    // calls back quickly still cannot pass the gate before this.
                    eventLoaded = true
                    doAfterEventCheckIn()
                }
                catch (e: Exception) {
                    // An exception here leaves eventLoaded unset, so doAfterEventCheckIn does not
                    // finish check-in.
                    Log.e(LOG_TAG, "some strange exception occurred.", e)
                }
            }

            public override fun onErrorResponse(errorResponse: ErrorResponse) {
                Log.e(LOG_TAG, "onErrorResponse: $errorResponse")
                // After the user confirms, the event data and private files are wiped and the
                // person's main event is selected. The update time is set to 0 and the event is
                // marked as newly selected, so the next init reloads it.
                DorvarioDialog.showAlertOkay(this@MainActivity, getString(R.string.anonymousPlayerLoginUnauthorizedEvent), object : Callback {
                    public override fun call() {
                        SettingsPreference.clearPrivateDirectory()
                        SettingsPreference.clearEventBasedData(this@MainActivity)
                        val mainEventId = PersonSettingsPreference.getInstance().mainEventId
                        SettingsPreference.storeSelectedEventID(mainEventId)
                        EventPreference.setCurrentTimeMillisForEventUpdate(this@MainActivity, 0L)
                        EventPreference.setNewSelectedEvent(this@MainActivity, true)
                        QuizListPreference.shouldUpdateNextTime = true
                        this@MainActivity.init()
                    }
                })
            }

            // Returns the base class's result unchanged after moving to the offline path.
            override fun onOfflineException(offlineException: OfflineException): Boolean {
                onOfflineAction()
                return super.onOfflineException(offlineException)
            }

            // Any other client failure also continues with the stored data.
            override fun onException(exception: ClientException) {
                super.onException(exception)
                onOfflineAction()
            }

            private fun onOfflineAction() {
                Log.d(LOG_TAG, "offline startMainActivity")
                // All four flags are set to true, so the gate passes at once and start-up runs on
                // stored data without a quiz-list refresh.
                appWasStartingInOfflineMode = true
                QuizListPreference.shouldUpdateNextTime = false
                eventLoaded = true
                brandingLoaded = true
                spotsLoaded = true
                offlineDataLoadedIfNeeded = true
                doAfterEventCheckIn()
            }
        }
        controller.executeSimpleRequest()
    }

    fun resetWaypointListColumnSorting() {
        QuizListPreference.resetSortingColumn()
    }

    fun checkForCorrectZipFiles(response: EventResponse) {
        // The whole private directory is deleted when the last offline download is not marked
        // correct, or when the event needs no files at all. For example, isBranded false and
        // isOfflineModeAvailable false deletes it.
        if (!SettingsPreference.offlineDataDownloadCorrect(this) || (!response.isBranded && !response.isOfflineModeAvailable)) {
            val directory = File(UtilStorage.getPrivateDir())
            UtilStorage.deleteDirectory(directory)
            Log.e(LOG_TAG, "--delete full dir")
        }
    }

    fun downloadBrandingZip() {
        this.downloadZip(UseCase.GETBRANDINGFILES, "branding_zip", object : CallbackInt {
            // The download count is ignored, and the flag is set only after setBranding reports
            // that it is done.
            override fun call(count: Int) {
                setBranding(object : Callback {
                    override fun call() {
                        this@MainActivity.brandingLoaded = true
                        this@MainActivity.doAfterEventCheckIn()
                    }
                })
            }
        })
    }

    internal fun downloadSpots() {
        // The flag is set on error as well, so a failed spot list does not block check-in.
        QuizListPreference.retrieveWaypointList(this, LoadingBehavior.LoadListIfEmpty, object : IQuizListResponseCallback {
            public override fun onQuizListRetrieved() {
                spotsLoaded = true
                doAfterEventCheckIn()
            }

            public override fun errorRetrievingQuizList(errorResponse: ErrorResponse?) {
                spotsLoaded = true
                doAfterEventCheckIn()
            }
        })
    }

    /**
     * Player and person data are loaded only for logged-in users, and their results do not gate
     * check-in; only the zip download sets offlineDataLoadedIfNeeded.
     */
    override fun downloadOfflineData() {
        if (Util.isOnline()) {
            if (SettingsPreference.isLoggedIn()) {
                downloadPlayerInfo()
                downloadPerson()
            }
            downloadOfflineDataZip()
        }
        else {
            // While offline, the dialog's callback runs this method again, and until then
            // offlineDataLoadedIfNeeded stays false, which blocks check-in.
            DorvarioDialog.showNotOnlineDialog(this, object : Callback {
                override fun call() {
                    this@MainActivity.downloadOfflineData()
                }
            }, null)
        }
    }

    private fun downloadOfflineDataZip() {
        this.downloadZip(UseCase.GETOFFLINEFILES, "offline_data_zip", object : CallbackInt {
            override fun call(count: Int) {
                offlineDataLoadedIfNeeded = true
                doAfterEventCheckIn()
            }
        })
    }

    /**
     * First asks the server for the Android file list, then downloads those files. A null list is
     * only logged and the callback is never called, so the matching flag stays false.
     */
    private fun downloadZip(usecase: UseCase, settingsStoreKey: String, callback: CallbackInt?) {
        val requestController = object : SimpleServerRequestController<EventFileListResponse>(this@MainActivity, usecase, object : CallbackResponse<EventFileListResponse> {
            override fun call(response: EventFileListResponse?) {
                if (response != null) {
                    val eventFiles = response.eventFiles
                    downloadFiles(usecase, eventFiles, settingsStoreKey, callback)
                }
                else {
                    Log.e(LOG_TAG, "error downloading files")
                }
            }
        }) {
            public override fun createResponse(jsonObject: JsonObject): EventFileListResponse {
                return EventFileListResponse(jsonObject)
            }
        }
        requestController.addParameter("platform", "android")
        requestController.executeSimpleRequest()
    }

    private fun downloadFiles(usecase: UseCase, eventFiles: ArrayList<IServerFile>, settingsStoreKey: String, finishedCallback: CallbackInt?) {
        RequestClient.downloadFiles(usecase, eventFiles, object : SimpleDownloadListener() {
            public override fun onDownloadFinished(countDownloaded: Int) {
                // The caller is told first, then the success flag is stored under the given key.
                finishedCallback?.call(countDownloaded)
                SettingsPreference.setFilesDownloadCorrect(settingsStoreKey, true)
            }

            public override fun onDownloadFinishedWithException(exception: Exception) {
                // On failure only the false mark is stored and the finished callback is not
                // called, so the waiting flag is never set.
                SettingsPreference.setFilesDownloadCorrect(settingsStoreKey, false)
            }
        })
    }

    private fun downloadPlayerInfo() {
        object : SimpleServerRequestController<PlayerInfoResponse>(this@MainActivity, UseCase.TEAM_INFO, object : CallbackResponse<PlayerInfoResponse> {
            override fun call(response: PlayerInfoResponse?) {
                // A null response is ignored, and the stored player info is left as it was.
                if (response != null) {
                    PlayerInfoPreference.getInstance().savePlayerinfoResponse(response, this@MainActivity)
                }
            }
        }) {
            public override fun createResponse(jsonObject: JsonObject): PlayerInfoResponse {
                return PlayerInfoResponse(jsonObject)
            }
        }.executeSimpleRequest()
    }

    private fun downloadPerson() {
        object : SimpleServerRequestController<PersonResponse>(this@MainActivity, UseCase.GETUSER, object : CallbackResponse<PersonResponse> {
            override fun call(response: PersonResponse?) {
                // A null response is ignored, and the stored person data is left as it was.
                if (response != null) {
                    PersonPreference.getInstance().savePersonResponse(response, this@MainActivity)
                }
            }
        }) {
            override fun createResponse(jsonObject: JsonObject): PersonResponse {
                return PersonResponse(jsonObject)
            }
        }.executeSimpleRequest()
    }

    // Continues only once event, branding, spots and offline data have all finished loading
    internal fun doAfterEventCheckIn() {
        if (eventLoaded && brandingLoaded && spotsLoaded && offlineDataLoadedIfNeeded) {
            // The flags are reset before moving on, so the next initEvent must meet all four
            // conditions again.
            isLoadingEventData = false
            eventLoaded = false
            brandingLoaded = false
            spotsLoaded = false
            offlineDataLoadedIfNeeded = false
            updateViewDueToEventSettings()
            // Passing true skips the waypoint refresh in doAfterAppStart, because onSuccess
            // already marked the quiz list for reloading.
            doAfterAppStart(true)
        }
    }

    private fun doAfterAppStart(didCheckInNow: Boolean = false) {
        updateLastAppStart()
        EventPreference.setFinishTextDisplayed(this, false)
        setFragment(FragmentEnum.INFO)
        RequestClient.startQueue()
        registerSocketMessageListener(this)
        // Logs in to the socket with the stored token and selected event, and tells it whether an
        // event response is stored.
        WebSocketMaster.getInstance().login(SettingsPreference.getToken(), SettingsPreference.getSelectedEvent(), EventPreference.getEventResponse(this) != null)
        showChatNotification()
        showMissedOpcalls()
        updateDemoBrandVisibility()
        checkTeamPhotoAndName()
        DorvarioTimerManager.checkEventTimer()
        showEventTimer()
        DialogUtil.checkIfFinishTextShouldShow(this)
        showEventChangedNotification()
        // Only a start without a fresh check-in refreshes and filters the stored waypoints here.
        if (!didCheckInNow) {
            QuizListPreference.shouldUpdateNextTime = false
            QuizListPreference.updateAndFilterAllWaypoints()
        }
        loadTeamPhoto(this, teamIcon)
        // Set last, so later resumes in the same process skip the main-event selection and the
        // start-up steps.
        firstStartCheckDone = true
    }

    private fun askUserAboutExit() {
        // Choosing No only closes the dialog; Yes ends the app.
        DorvarioDialog.showDialogSafe(
                AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.dialog_exit))
                        .setMessage(getString(R.string.dialog_exit_message))
                        .setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                terminate()
                            }
                        })
                        .setNegativeButton(R.string.no, null))
    }

    private fun terminate() {
        // The socket is closed before finishing, and the flag makes onDestroy end the whole
        // process.
        WebSocketMaster.getInstance().disconnect()
        isAppClosing = true
        finish()
    }

    companion object {
        /**
         * Intent extra key read by qrCodeAtStart for a QR check-in at launch.
         */
        const val KEY_QR_CODE_AT_START = "KEY_QR_CODE_AT_START"

        val LOG_TAG = MainActivity::class.java.simpleName
        /**
         * These live in the companion, so their values carry over between MainActivity instances
         * for as long as the process runs.
         */
        internal var appWasStartingInOfflineMode: Boolean = false
        private var firstStartCheckDone: Boolean = false
        private var isAppClosing: Boolean = false
    }

}
