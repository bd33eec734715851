package com.dorvario.espotoquiz.system

import android.app.Activity
import android.util.Log
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.CallbackAny
import com.dorvario.espotoquiz.controller.eventcontroller.ReadNewEventController
import com.dorvario.espotoquiz.exceptions.InvalidQRCodeException
import com.dorvario.espotoquiz.exceptions.UseCaseControllerException
import com.dorvario.espotoquiz.preferences.EventPreference
import com.dorvario.espotoquiz.preferences.SettingsPreference
import com.dorvario.espotoquiz.response.EventResponse
import com.dorvario.espotoquiz.websockets.WebSocketMaster
import com.dorvario.vidinoti.enums.DorvarioQRType
import com.dorvario.vidinoti.models.DorvarioQR

class EventsUtil {

    companion object {
        private val LOG_TAG = EventsUtil::class.java.simpleName

        @Throws(InvalidQRCodeException::class)
        fun readWaypointIdFromQRCode(qrCodeContent: String): Int {


            // Built once up front and thrown for both the wrong part count and a non-numeric id.
            val invalidQRCodeException = InvalidQRCodeException("The QRCode '$qrCodeContent' is invalid")

            //The QR code has the following pattern: <type>_<id>

            //First extract the single strings
            val qrCodeParts = qrCodeContent.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // Exactly one underscore is allowed, e.g. "wp_12" gives 12, while "wp_1_2" and "wp12"
            // are rejected.
            if (qrCodeParts.size != 2) {
                throw invalidQRCodeException
            }

            //the 2. part is always the id and must be a number
            val qrCodeType = qrCodeParts[0]
            val qrCodeID: Int

            try {
                // With exactly two parts this is the second one; a value outside the Int range
                // also fails parsing and is rejected.
                qrCodeID = Integer.parseInt(qrCodeParts[qrCodeParts.size - 1])
            } catch (e: NumberFormatException) {
                throw invalidQRCodeException
            }

            //now check the first string
            if (!"wp".equals(qrCodeType, ignoreCase = true) && !"qr".equals(qrCodeType, ignoreCase = true)) {
                throw InvalidQRCodeException("The QRCode '$qrCodeContent' does not contain a valid type")
            }

            return qrCodeID
        }

        /**
         * Reads a new event depending on the found DorvarioQRCode
         *
         * @param activity         the activity
         * @param showProgressbarWhileLoading whether the progress bar for loading should be shown or not
         * @param callback         the callback
         */
        fun readNewEventQRCode(activity: Activity, dorvarioQR: DorvarioQR?, showProgressbarWhileLoading: Boolean, callback: CallbackResponse<EventResponse>?) {
            if (dorvarioQR == null) {
                // A missing QR code still answers the callback, with null.
                callback?.call(null)
            } else {
                //read the event according to the espotoquiz type
                if (dorvarioQR.dorvarioQRType == DorvarioQRType.EventQR || dorvarioQR.dorvarioQRType == DorvarioQRType.WayPointQR) {
                    readNewEvent(activity, dorvarioQR, showProgressbarWhileLoading, callback)
                } else if (dorvarioQR.dorvarioQRType == DorvarioQRType.EventDemoUserQR) {
                    LoginUtil.doDemoCheckInWithQR(activity, object : CallbackAny<Boolean> {
                        override fun call(success: Boolean?) {
                            // The check-in result is unwrapped with !!, so a null result throws
                            // instead of reaching the callback.
                            if (success!!) {
                                readNewEvent(activity, dorvarioQR, showProgressbarWhileLoading, object : CallbackResponse<EventResponse> {
                                    override fun call(value: EventResponse?) {
                                        // Clears the flag that chooseEvent may have set, because a
                                        // check-in flow counts as a non-new selection.
                                        EventPreference.setNewSelectedEvent(activity, false)

                                        callback?.call(value)
                                    }
                                })
                            } else {
                                callback?.call(null)
                            }
                        }
                    })
                } else if (dorvarioQR.dorvarioQRType == DorvarioQRType.EventAccountQR) {
                    LoginUtil.doAccountCheckInWithQR(activity, dorvarioQR, showProgressbarWhileLoading, object : CallbackAny<Boolean> {
                        override fun call(success: Boolean?) {
                            if (success!!) {
                                readNewEvent(activity, dorvarioQR, showProgressbarWhileLoading, object : CallbackResponse<EventResponse> {
                                    override fun call(value: EventResponse?) {
                                        EventPreference.setNewSelectedEvent(activity, false)

                                        callback?.call(value)
                                    }
                                })
                            } else {
                                callback?.call(null)
                            }
                        }
                    })
                }
            }
        }

        /**
         * Reads a new Event with the given event QRCode
         *
         * @param activity       the activity context
         * @param dorvarioQR       the scanned QR code
         * @param showProgressbarWhileLoading whether the progress bar for loading should be shown or not
         * @param callback       the callback
         */
        fun readNewEvent(activity: Activity, dorvarioQR: DorvarioQR?, showProgressbarWhileLoading: Boolean, callback: CallbackResponse<EventResponse>?) {

            // The controller calls back asynchronously; a null response is passed on as null to
            // the caller.
            val controller = ReadNewEventController(activity, dorvarioQR, showProgressbarWhileLoading, object : CallbackAny<EventResponse> {
                override fun call(value: EventResponse?) {
                    if (value != null) {
                        // The event is stored in the preferences before the caller is told about
                        // it.
                        chooseEvent(value)

                        callback?.call(value)
                    } else {
                        callback?.call(null)
                    }
                }
            })

            // If the controller cannot even start, the caller still gets a null callback.
            try {
                controller.execute()
            } catch (e: UseCaseControllerException) {
                Log.e(LOG_TAG, "", e)

                callback?.call(null)
            }
        }

        /**
         * Chooses the event in the Preferences module
         *
         * @param eventResponse the response that contains the event
         */
        fun chooseEvent(eventResponse: EventResponse?) {
            if (eventResponse == null) {
                return
            }

            // Also delegates to the id overload, so an id of 0 skips the selection but the
            // response is still saved.
            val eventId = eventResponse.eventId!!.toInt()

            chooseEvent(eventId)
            EventPreference.saveEventResponse(eventResponse, DorvarioCoreApplication.appContext)
            // Resetting the update timestamp to 0 makes the next check treat the event data as
            // stale.
            EventPreference.setCurrentTimeMillisForEventUpdate(DorvarioCoreApplication.appContext, 0)
        }

        /**
         * Chooses the event id in the Preferences module
         *
         * @param eventId the event id
         */
        fun chooseEvent(eventId: Int?) {
            // Null and 0 count as no event and change nothing.
            if (eventId == null || eventId == 0) {
                return
            }

            val oldLocalEventID = SettingsPreference.getSelectedEvent()

            //logout from websockets
            WebSocketMaster.getInstance().logout(SettingsPreference.getToken(), oldLocalEventID)

            // Local files and event data are wiped only when the event really changes; picking the
            // same event keeps them.
            if (oldLocalEventID != eventId) {
                SettingsPreference.clearPrivateDirectory()
                SettingsPreference.clearEventBasedData(DorvarioCoreApplication.appContext)

                //save the new event id
                SettingsPreference.storeSelectedEventID(eventId)

                // Marks the switch so the rest of the app can tell that a different event is now
                // selected.
                EventPreference.setNewSelectedEvent(DorvarioCoreApplication.appContext, true)
            }

            EventPreference.setCurrentTimeMillisForEventUpdate(DorvarioCoreApplication.appContext, 0)
        }
    }
}
