/*
 * Lists events. Selecting one stores it through EventsUtil, returns to MainActivity with
 * CLEAR_TOP, which drops activities above an existing MainActivity, and finishes this screen.
 */
package com.dorvario.espotoquiz

import android.content.Intent
import com.dorvario.espotoquiz.fragments.EventsFragment
import com.dorvario.espotoquiz.response.EventResponse
import com.dorvario.espotoquiz.system.EventsUtil

class EventsList: AbstractQuizActivity<EventsFragment>(), EventsFragment.OnEventInteraction {

    override fun getFragment(): EventsFragment {
        return EventsFragment()
    }

    override fun getActivityTitle(): Int {
        return R.string.activity_title_events
    }

    /**
     * Same steps as EasyEventSelection.onNewEventSelected, written inline.
     */
    override fun onNewEventSelected(eventResponse: EventResponse) {
        EventsUtil.chooseEvent(eventResponse)
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }
}
