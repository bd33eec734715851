/*
 * Lists events and lets the user switch to one of them. Each row draws on two parallel lists at
 * the same position. The Event items held by the ArrayAdapter supply the shown texts.
 * eventResponseList supplies the EventResponse that is compared with the one stored in
 * EventPreference and passed on when chosen. A tap first checks connectivity. It then asks for
 * confirmation when requests or websocket messages are still queued, and finally hands the
 * response to EventsUtil and to the caller's callback.
 */
package com.dorvario.espotoquiz.listadapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvario.client.RequestClient;
import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.model.Event;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.response.EventResponse;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.system.EventsUtil;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.espotoquiz.websockets.WebSocketMaster;

import java.util.ArrayList;
import java.util.List;

public class EventsAdapter extends ArrayAdapter<Event>
{
    private static final String LOG_TAG = "EventsAdapter";
    /**
     * Receives the chosen EventResponse after EventsUtil has already processed it.
     */
    private CallbackResponse<EventResponse> mCallback;

    private int viewResourceId;
    private Activity context;

    /**
     * Index-aligned with the events list: getView reads both lists at the same position, so a
     * shorter list here makes get throw.
     */
    private List<EventResponse> eventResponseList;

    public EventsAdapter(@NonNull Activity context, int resource, ArrayList<Event> events
        , List<EventResponse> eventResponses, CallbackResponse<EventResponse> callback)
    {
        super(context, resource, events);
        this.context = context;
        this.viewResourceId = resource;
        this.eventResponseList = eventResponses;
        this.mCallback = callback;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        final Event event = getItem(position);
        final EventResponse eventResponse = eventResponseList.get(position);
        ViewHolder viewHolder;
        View viewToUse;

        // New rows are inflated and their child views cached in a ViewHolder tag; recycled rows
        // reuse those cached views.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            viewToUse = LayoutInflater.from(getContext())
                    .inflate(viewResourceId, null);

            viewHolder.background = viewToUse.findViewById(R.id.eventlist_listitem);
            viewHolder.eventTitle = viewToUse.findViewById(R.id.eventlist_item_title);
            viewHolder.eventStart = viewToUse.findViewById(R.id.eventlist_item_start);
            viewHolder.eventEnd = viewToUse.findViewById(R.id.eventlist_item_end);
            viewHolder.eventDescription = viewToUse.findViewById(R.id.eventlist_item_description);

            viewToUse.setTag(viewHolder);
        }
        else
        {
            viewToUse = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.eventTitle.setText(event.getTitle());
        viewHolder.eventStart.setText(event.getStart());
        viewHolder.eventEnd.setText(event.getEnd());
        viewHolder.eventDescription.setText(event.getDescription());

        // Highlights the row whose event id matches the stored event's id, ignoring case. With no
        // stored event, neither background is set.
        if (EventPreference.INSTANCE.getEventResponse() != null)
        {
            if (eventResponse.getEventId().equalsIgnoreCase(EventPreference.INSTANCE.getEventResponse().getEventId()))
            {
                viewHolder.background.setBackgroundResource(R.drawable.dorvario_gradient_transparent_grey);
            }
            else
            {
                viewHolder.background.setBackgroundResource(R.color.white);
            }
        }

        // A fresh listener is set on every bind so that the click acts on this position's event
        // and response, not on those of the row's previous use.
        viewToUse.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Util.singleButtonVibration(context);
                chooseEventDialog(event, eventResponse);
            }
        });

        return viewToUse;
    }

    /**
     * Offline taps only show the not-online dialog. Otherwise the pending count is the
     * RequestClient queue size plus the websocket messages in queue. Any count above zero, for
     * example 2 + 1 = 3, shows the new-event alert, and chooseEvent then runs from that dialog's
     * callback. A count of 0 chooses at once.
     */
    private void chooseEventDialog(Event event, EventResponse eventResponse)
    {
        if (!Util.isOnline())
        {
            DorvarioDialog.showNotOnlineDialog(context, null);
            return;
        }

        int queueCount = RequestClient.INSTANCE.queueGetSize();
        queueCount += WebSocketMaster.getInstance().getTotalMessageCountInQueue();
        if (queueCount > 0)
        {
            DorvarioDialog.showAlertOkay(context, context.getString(R.string.dialog_new_event_message)
                , context.getString(R.string.dialog_new_event_title), new Callback()
            {
                @Override
                public void call()
                {
                    chooseEvent(event, eventResponse);
                }
            }, true);
        }
        else
        {
            chooseEvent(event, eventResponse);
        }
    }

    /**
     * EventsUtil switches to the event first, and only then is the caller notified with the same
     * response.
     */
    private void chooseEvent(Event event, EventResponse eventResponse)
    {
        EventsUtil.Companion.chooseEvent(eventResponse);
        Log.d(LOG_TAG, "New event selected: " + event.getTitle());
        mCallback.call(eventResponse);
    }

    /**
     * Caches a row's child views in that row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder
    {
        View background;
        TextView eventTitle;
        TextView eventStart;
        TextView eventEnd;
        TextView eventDescription;
    }
}
