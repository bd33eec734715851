/*
 * Event picker whose fragment reports three choices back here. A picked event is stored through
 * EventsUtil and MainActivity is opened. The main event is chosen by its saved id and then fetched
 * with a GET_EVENT request. The third choice opens the full EventsList.
 */
package com.dorvario.espotoquiz

import android.content.Intent
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.espotoquiz.client.UseCase
import com.dorvario.espotoquiz.controller.SimpleServerRequestController
import com.dorvario.espotoquiz.fragments.EasyEventSelectionFragment
import com.dorvario.espotoquiz.preferences.PersonSettingsPreference
import com.dorvario.espotoquiz.response.EventResponse
import com.dorvario.espotoquiz.system.EventsUtil
import com.google.gson.JsonObject

class EasyEventSelection: AbstractQuizActivity<EasyEventSelectionFragment>(), EasyEventSelectionFragment.OnEventInteraction {

    override fun getFragment(): EasyEventSelectionFragment {
        return EasyEventSelectionFragment()
    }

    override fun getActivityTitle(): Int {
        return R.string.activity_title_events
    }

    override fun onGoToMainEvent() {
        checkInMainEvent()
    }

    override fun onNewEventSelected(eventResponse: EventResponse) {
        EventsUtil.chooseEvent(eventResponse)
        goToMainActivity()
    }

    override fun goToEventsList() {
        startActivity(Intent(this, EventsList::class.java))
    }

    /**
     * CLEAR_TOP removes activities above an existing MainActivity in the task instead of stacking
     * another copy, and finish closes this picker.
     */
    private fun goToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    /**
     * The main event id from PersonSettingsPreference goes to EventsUtil.chooseEvent before the
     * request; the callback then passes the parsed response to chooseEvent again and opens
     * MainActivity.
     */
    private fun checkInMainEvent() {
        val settings = PersonSettingsPreference.getInstance()
        EventsUtil.chooseEvent(settings.mainEventId)
        val controller = object: SimpleServerRequestController<EventResponse>(this@EasyEventSelection, UseCase.GET_EVENT,
                object : CallbackResponse<EventResponse> {
                override fun call(response: EventResponse?) {
                    EventsUtil.chooseEvent(response)
                    goToMainActivity()
                    finish()
                }
        }) {
            // Turns the JSON object the controller hands over into the EventResponse that the
            // callback receives.
            override fun createResponse(jsonObject: JsonObject): EventResponse {
                return EventResponse(jsonObject)
            }
        }
        controller.executeSimpleRequest()
    }
}
