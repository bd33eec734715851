/*
 * Lists the events the player can join and lets the player switch event by choosing a row or
 * scanning a QR code. loadEvents asks the server for the player's events when logged in, saves a
 * non-null answer to EventListPreference and falls back to the saved list when the answer is null.
 * loadEventsPostCallback turns each EventResponse into an Event with title, formatted start and
 * end and an HTML-free description, then builds an EventsAdapter over both lists. The list view is
 * fetched in onResume, so either onResume or the load callback attaches the adapter, depending on
 * which runs after the other. A chosen row, or a scanned code resolved on resume, reaches the host
 * through OnEventInteraction, and a player who is not logged in is reported to the host with a
 * null event.
 */
package com.dorvario.espotoquiz.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.core.utils.StringHelper;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.client.UseCase;
import com.dorvario.espotoquiz.controller.SimpleServerRequestController;
import com.dorvario.espotoquiz.listadapter.EventsAdapter;
import com.dorvario.espotoquiz.model.Event;
import com.dorvario.espotoquiz.preferences.EventListPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.response.EventListResponse;
import com.dorvario.espotoquiz.response.EventResponse;
import com.dorvario.espotoquiz.system.EventsUtil;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.vidinoti.UtilsVidinoti;
import com.dorvario.vidinoti.models.DorvarioQR;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class EventsFragment
    extends AbstractBaseFragment
{

    private static final String LOG_TAG = EventsFragment.class.getSimpleName();

    /**
     * Host activity, set in onAttach by a cast that throws ClassCastException when the host does
     * not implement OnEventInteraction.
     */
    private OnEventInteraction                  mListener;
    private View                                layout;
    private ListView                            listView;
    private EventsAdapter                       eventsAdapter;
    /**
     * Scanned code waiting to be handled, set in onActivityResult and cleared by the callback
     * started in onResume.
     */
    private DorvarioQR                            dorvarioQR;


    public EventsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Enables the options menu, whose reload and QR actions are handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        layout = inflater.inflate(R.layout.fragment_events, container, false);
        // Loading starts when the view is created, but listView is only set in onResume; if the
        // response arrives earlier, the adapter is built here and attached in onResume.
        loadEvents(new CallbackResponse<EventListResponse>()
        {
            @Override
            public void call(EventListResponse response)
            {
                loadEventsPostCallback(response);
            }
        });

        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A code scanned while the scanner was open is delivered before this onResume and is
        // resolved here.
        if(dorvarioQR!=null)
        {
            EventsUtil.Companion.readNewEventQRCode(getActivity(), dorvarioQR, true, new CallbackResponse<EventResponse>()
            {
                @Override
                public void call(EventResponse eventResponse)
                {
                    if(eventResponse!=null)
                        {mListener.onNewEventSelected(eventResponse);}
                    // Cleared after every answer so the same code is not handled twice.
                    dorvarioQR=null;
                }
            });
        }

        View listviewView = layout.findViewById(R.id.events_listview);
        // A missing view fails the instanceof test as well, and listView then keeps its earlier
        // value.
        if(listviewView instanceof ListView)
        {
            listView = (ListView) listviewView;
            // An existing adapter is kept; if loading has not finished, eventsAdapter may still be
            // null, and loadEventsPostCallback attaches the adapter once it exists.
            if (listView.getAdapter() == null)
            {
                listView.setAdapter(eventsAdapter);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(LOG_TAG, "Fragment " + this.getClass().getSimpleName() + " onActivityResult");
        final String value = UtilsVidinoti.INSTANCE.handleQRResult(requestCode, resultCode, data);
        // An empty result means nothing usable was scanned, and any earlier pending code is kept.
        if(!value.isEmpty())
        {
            dorvarioQR = new DorvarioQR(getActivity(), value);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mListener = (OnEventInteraction) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The event menu is inflated before the superclass adds its own items.
        inflater.inflate(R.menu.event, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every menu selection vibrates, including items this fragment does not handle.
        Util.singleButtonVibration(getActivity());
        if (item.getItemId() == R.id.action_reload) {
            // Reload runs the same load and display path as the first load in onCreateView.
            loadEvents(new CallbackResponse<EventListResponse>()
            {
                @Override
                public void call(EventListResponse response)
                {
                    loadEventsPostCallback(response);
                }
            });

        } else if (item.getItemId() == R.id.action_qr) {
            startQRScanner();

        }
        return super.onOptionsItemSelected(item);
    }


    private void loadEventsPostCallback(EventListResponse response)
    {
        // A null response reaches here when the server gave no answer and no list was saved
        // before; the current list is then left unchanged.
        if(response==null)
        {
            Log.w(LOG_TAG, "Response is null!");
            return;
        }
        List<EventResponse> eventList = response.getEvents();
        ArrayList<Event> events = new ArrayList<>();
        for (EventResponse eventResponse : eventList)
        {
            Event event = new Event();
            event.setTitle(eventResponse.getName());

            // Start date and start time are formatted into one string, with the start time passed
            // for both time arguments; the end below is built the same way from the end date and
            // time.
            final String cDateFormatted = Util.getFormattedTime(eventResponse.getEvdatum(), eventResponse.getEvstart(), eventResponse.getEvstart());
            event.setStart(cDateFormatted);

            final String eDateFormatted = Util.getFormattedTime(eventResponse.getEvenddatum(), eventResponse.getEvende(), eventResponse.getEvende());
            event.setEnd(eDateFormatted);

            // Event descriptions may hold HTML, which is removed before display.
            event.setDescription(StringHelper.removeHtmlTags(eventResponse.getEvcommentdt()));
            events.add(event);
        }
        // Both lists run in the same order, so the Event at index i was built from the
        // EventResponse at index i, and the adapter can map a row back to its response.
        setEventsAdapter(events, eventList);

        // listView is still null when the response arrives before the first onResume; onResume
        // attaches the adapter in that case.
        if (listView != null) {
            listView.setAdapter(eventsAdapter);
        }
    }

    private void setEventsAdapter(ArrayList<Event> eventList, List<EventResponse> eventResponses)
    {
        // Without an attached activity no adapter is built, and eventsAdapter keeps its earlier
        // value.
        if (getActivity() != null) {
            eventsAdapter = new EventsAdapter(getActivity(),
                    R.layout.listitem_events, eventList, eventResponses,
                    new CallbackResponse<EventResponse>()
                    {
                        /**
                         * Called from {@link EventsAdapter} and then the event will be switched
                         * @param eventResponse
                         */
                        @Override
                        public void call(EventResponse eventResponse)
                        {
                            // A row chosen in the adapter switches the event straight away through
                            // the host.
                            mListener.onNewEventSelected(eventResponse);
                        }
                    }
            );
        }
    }

    private void startQRScanner() {
        UtilsVidinoti.INSTANCE.startQRScanner(this);
    }

    /**
     * Load the events
     */
    private void loadEvents(final CallbackResponse<EventListResponse> postCallback)
    {
        // When the player is not logged in, no request is sent and the host receives a null event.
        if(!SettingsPreference.isLoggedIn())
        {
            // not logged in!
            mListener.onNewEventSelected(null);
        } else {
            // The controller requests UseCase.PLAYER_EVENTS, turns the JSON answer into an
            // EventListResponse through createResponse, and hands it to the callback below.
            new SimpleServerRequestController<EventListResponse>(getActivity(), UseCase.PLAYER_EVENTS, new CallbackResponse<EventListResponse>()
            {
                @Override
                public void call(EventListResponse response)
                {
                    // A fresh list is saved before it is handed on, so a later failed request can
                    // fall back to it; without a fresh list the saved one is used, which may be
                    // null.
                    if(response!=null)
                        {EventListPreference.getInstance().saveEventListResponse(response, getContext()); doAfterLoading(response);}
                        else{doAfterLoading(EventListPreference.getInstance().getEventListResponse(getContext()));}
                }

                private void doAfterLoading(EventListResponse response)
                {
                    // A null postCallback is allowed, and then the response is only saved.
                    if(postCallback!=null)
                    {
                        postCallback.call(response);
                    }
                }
            })
            {
                @Override
                public EventListResponse createResponse(JsonObject jsonObject)
                {
                    return new EventListResponse(jsonObject);
                }
            }.executeSimpleRequest();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     *
     */
    public interface OnEventInteraction {
        /**
         * Receives the chosen event, or null when loadEvents finds the player not logged in.
         */
        void onNewEventSelected(EventResponse response);
    }


}
