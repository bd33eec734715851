/*
 * Shows the splash screen and opens MainActivity only after four separate conditions are met: the
 * splash timer ran, the privacy policy was accepted, the person request answered, and any QR code
 * in the launch intent was checked. Each of these paths sets its own flag and then calls initDone,
 * which acts only once all four flags are true. onResume starts the timer and the person request
 * through doInit, and onPause cancels the timer if it has not yet fired. On creation it also
 * raises a launch counter once per process and starts AppCenter crash reporting, which attaches a
 * device log snapshot to each report.
 */
package com.dorvario.espotoquiz

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.callbacks.CallbackAny
import com.dorvario.espotoquiz.controller.usercontroller.GetPersonController
import com.dorvario.espotoquiz.preferences.EventPreference
import com.dorvario.espotoquiz.preferences.SettingsPreference
import com.dorvario.espotoquiz.response.PersonResponse
import com.dorvario.espotoquiz.system.DorvarioDialog
import com.dorvario.espotoquiz.system.LoginUtil
import com.dorvario.espotoquiz.system.Util
import com.dorvario.espotoquiz.views.PrivacyPolicyDialog
import com.dorvario.espotoquiz.websockets.WebSocketMaster
import com.dorvario.vidinoti.UtilsVidinoti
import com.dorvario.vidinoti.enums.DorvarioQRType
import com.dorvario.vidinoti.models.DorvarioQR
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.AbstractCrashesListener
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog
import com.microsoft.appcenter.crashes.model.ErrorReport
import java.io.BufferedReader
import java.io.InputStreamReader

class Splash : AbstractBackgroundActivity() {
    /**
     * Runs the one-second splash timer; onPause removes every pending post, so the timer only
     * fires while the activity is resumed.
     */
    private val handler = Handler()
    /**
     * This flag and the next three are all checked by initDone; each is set by its own path and
     * none is ever reset.
     */
    private var timerFinished = false
    private var dataEvaluated = false
    private var privacyPolicyChecked = false
    private var qrEvaluated = false
    /**
     * Built in onCreate from the launch intent's data; set to null after a failed QR login, so
     * MainActivity then gets no QR extra.
     */
    private var dorvarioQR: DorvarioQR? = null

    /**
     * Kept so privacyPolicyRead can tell whether its dialog is already showing when the timer
     * fires again after a resume.
     */
    private var privacyPolicyDialog: PrivacyPolicyDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On initial AppLaunch, MicrosoftCrashManager should be initiated
        startAppCenterCrashManager()

        setContentView(R.layout.splash)

        // The flag lives in the companion object, so a recreated Splash in the same process does
        // not count a second launch.
        if (!valueOfLaunchCountModified) {
            val launchCount = SettingsPreference.getLaunchCounter() + 1
            SettingsPreference.setLaunchCounter(launchCount)
            valueOfLaunchCountModified = true
            Log.d(LOG_TAG, "App Launch Counter: $launchCount")
        }

        dorvarioQR = DorvarioQR(this, qrCheckInAtStart)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only logs; dorvarioQR is not rebuilt here and keeps what onCreate parsed.
        Log.e(LOG_TAG, "---onNewIntent: $qrCheckInAtStart")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each resume posts a new timer and sends a new person request.
        doInit()
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
    }

    private fun doInit() {
        // The offline dialog blocks only when the device is offline, nobody is logged in and the
        // selected event is 0; a null event skips the block.
        if (!Util.isOnline() && !SettingsPreference.isLoggedIn()) {
            val selectedEvent: Int? = SettingsPreference.getSelectedEvent()?.toInt()

            if (selectedEvent != null && selectedEvent == 0) {
                DorvarioDialog.showNotOnlineDialog(this, object : Callback {
                    override fun call() {
                        doInit()
                    }
                }, object : Callback {
                    override fun call() {
                        finish()
                    }
                })

                // Returning here skips the timer and the request, so every flag stays false until
                // a retry succeeds.
                return
            }
        }
        handler.postDelayed(Runnable { this.onSplashTimerFinished() }, 1000)
        requestGetPerson()
    }

    private fun requestGetPerson() {
        val connectToSocket = false
        GetPersonController(this, connectToSocket, object : CallbackAny<PersonResponse> {
            override fun call(personResponse: PersonResponse?) {
                // The response itself is ignored; even a null response marks the data as
                // evaluated, so a failed lookup does not block the start.
                dataEvaluated = true
                initDone()
            }
        }).execute()
    }

    private fun onSplashTimerFinished() {
        timerFinished = true
        // A true result means no dialog is needed and the flow goes on at once; false means a
        // dialog is open, where OK stores the key and goes on, and Cancel closes the splash.
        if (privacyPolicyRead(object : Callback {
                    override fun call() {
                        SettingsPreference.setPrivacyPolicyKey()
                        donePrivacyPolicyCheck()
                    }
                }, object : Callback {
                    override fun call() {
                        finish()
                    }
                })) {
            donePrivacyPolicyCheck()
        }
    }

    private fun donePrivacyPolicyCheck() {
        privacyPolicyChecked = true

        // Only these two QR types go through login; any other type, or no QR, goes straight on and
        // keeps dorvarioQR so its raw text still reaches MainActivity.
        if (dorvarioQR?.dorvarioQRType == DorvarioQRType.EventDemoUserQR ||
                dorvarioQR?.dorvarioQRType == DorvarioQRType.EventAccountQR) {
            LoginUtil.doCheckOnQRLogin(this, dorvarioQR!!, false, object : CallbackAny<Boolean> {
                override fun call(success: Boolean) {
                        // A failed QR login still lets the app continue to main, as with no QR.
                        if (!success) dorvarioQR = null
                        qrEvaluated = true
                        initDone()
                    }
            })
        } else {
            qrEvaluated = true
            initDone()
        }
    }

    private fun initDone() {
        // Whichever path finishes last opens MainActivity: if the person request returns at 400
        // ms, this call does nothing, and the chain started by the timer at 1000 ms passes the
        // check.
        if (timerFinished && privacyPolicyChecked && dataEvaluated && qrEvaluated) {
            val main = Intent(this, MainActivity::class.java)
            // The extra is null when no QR was given or the QR login failed.
            main.putExtra(MainActivity.KEY_QR_CODE_AT_START, dorvarioQR?.rawQR)
            main.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(main)
            finish()
        }
    }

    private val qrCheckInAtStart: String
        get() {
            // This is recomputed on each access from the current intent and is an empty string
            // when there is no data URI.
            val qrData = if (intent != null && intent.data != null) intent.data!!.toString() else ""
            Log.d(LOG_TAG, "QR_data: $qrData")
            return qrData
        }

    private fun privacyPolicyRead(callbackOk: Callback, callbackDenied: Callback): Boolean {

        // The resource flag can switch off the privacy check entirely.
        if (!resources.getBoolean(R.bool.use_privacy_policy)) {
            return true
        }

        // 2 marks an accepted privacy policy
        if (Constants.PRIVACY_POLICY_CURRENT == SettingsPreference.getPrivacyPolicyKey()) {
            return true
        }

        val fm = supportFragmentManager
        // If a dialog is already showing, no new one is made and false is returned; the callbacks
        // of the dialog already showing still continue the flow.
        if (privacyPolicyDialog != null && privacyPolicyDialog!!.dialog != null && privacyPolicyDialog!!.dialog!!.isShowing) {
            Log.i(LOG_TAG, "Fragment is already visible!")
            //TODO this is a naive implementation, it would be better to check "tag", not just if it is visible
        } else {
            privacyPolicyDialog = PrivacyPolicyDialog()

            privacyPolicyDialog!!.setOkButtonRunnable(object : Callback {
                override fun call() {
                    callbackOk.call()
                }
            })
            privacyPolicyDialog!!.setCancelButtonRunnable(object : Callback {
                override fun call() {
                    callbackDenied.call()
                }
            })

            privacyPolicyDialog!!.show(fm, "PRIVACY_FRAGMENT")
        }

        return false
    }

    /** Init and start crash reporting by Microsoft SDK.
     * The device log is attached to every crash report.
     */
    private fun startAppCenterCrashManager() {
        // The attachment is built from deviceLog when the SDK asks for attachments, so it holds
        // the log as it is at that moment.
        Crashes.setListener(object : AbstractCrashesListener() {
            override fun getErrorAttachments(report: ErrorReport): Iterable<ErrorAttachmentLog> {
                return mutableListOf(ErrorAttachmentLog.attachmentWithText(deviceLog, "crashLog.txt"))
            }
        })

        AppCenter.start(application, getString(R.string.target_appcenter_id),
                Crashes::class.java)
    }

    /** Collects Snapshot from device to report about Crash.
     *
     * Contains some meta data (person ID, team, language, event, density,
     * AR version, server time) and the last lines of the device log.
     *
     * @return log data
     */
    private val deviceLog: String
        get() {

            var density: Double
            try {
                density = resources.displayMetrics.density.toDouble()
            } catch (e: NullPointerException) {
                Log.e(LOG_TAG, "Error reading device density", e)
                // If reading the density fails, 1.0 is logged instead.
                density = 1.0
            }

            // Any exception while collecting the metadata leaves this placeholder text.
            var logData = "could not set meta data"
            try {
                val personId = SettingsPreference.getPlayerID()
                val userTeam = WebSocketMaster.getInstance().myTeam
                val eventId = SettingsPreference.getSelectedEvent()?.toInt()
                logData = "PersonId: \t" + personId +
                        "\nUserTeam: \t" + userTeam +
                        "\nLanguage: \t" + SettingsPreference.getSelectedLanguage() +
                        "\nEventId: \t" + eventId +
                        "\nDensity: \t" + density +
                        "\nAR version: \t" + UtilsVidinoti.SDKVersion +
                        "\nServerTime: \t" + EventPreference.getCurrentServerTimeAsString(this)
            } catch (e: Exception) {
            }

            var log = ""
            try {
                // "-d" dumps the current buffer and exits, and "*:V" includes every tag at every
                // level.
                val process = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "*:V"))
                val bufferedReader = BufferedReader(
                        InputStreamReader(process.inputStream))

                var line: String
                var cutLine: String
                var logLines = ArrayList<String>()
                while (true) {
                    line = bufferedReader.readLine() ?: break
                    cutLine = line
                    // Each line is cut to its first 300 characters.
                    if (line.length > 300) {
                        cutLine = line.substring(0, 300)
                    }

                    logLines.add(cutLine)
                }
                bufferedReader.close()

                val logBuilder = StringBuilder()
                // keep only the last 500 lines
                if (logLines.size > 500) {
                    // For example, 1200 lines become indices 700 to 1199.
                    logLines = ArrayList(logLines.subList(logLines.size - 500, logLines.size))
                }
                for (logLine in logLines) {
                    logBuilder.append(logLine).append(System.getProperty("line.separator"))
                }
                log = logBuilder.toString()

                // Clears the buffer after reading, so the next report contains only lines logged
                // after this one.
                Runtime.getRuntime().exec(arrayOf("logcat", "-c"))
            } catch (e: Exception) {
                Log.e(Splash.LOG_TAG, "Error reading Log", e)
            } catch (e: Error) {
                // Errors such as running out of memory on a huge log are also caught, which leaves
                // the log empty.
                Log.e(Splash.LOG_TAG, "Error reading Log", e)
            }

            // The metadata and the log are separated by a blank line.
            return logData + "\n\n" + log
        }

    companion object {
        private val LOG_TAG = Splash::class.java.simpleName
        /**
         * This flag is process-wide, so the counter goes up again only after the process restarts.
         */
        private var valueOfLaunchCountModified = false
    }
}
