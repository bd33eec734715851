/*
 * Offers three choices, continuing with the current event, scanning an event QR code or opening
 * the events list, and forwards each to the hosting activity through OnEventInteraction. Click
 * listeners are attached in onResume and removed in onPause, so clicks reach the activity only
 * while the fragment is resumed. A scan result arrives in onActivityResult and is kept as a
 * DorvarioQR; the next onResume hands it to EventsUtil.readNewEventQRCode, and a non-null answer
 * is passed to the activity as the new event. updateButtonView labels the continue button with the
 * main event's name unless a stored event with a different id is selected.
 */
package com.dorvario.espotoquiz.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.PersonSettingsPreference;
import com.dorvario.espotoquiz.response.EventResponse;
import com.dorvario.espotoquiz.system.EventsUtil;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.vidinoti.UtilsVidinoti;
import com.dorvario.vidinoti.models.DorvarioQR;

/**
 * {@link Fragment} to continue with the current event, scan a new event QR code
 * or go to the list of events.
 */
public class EasyEventSelectionFragment
    extends AbstractBaseFragment
    implements View.OnClickListener
{

    private static final String LOG_TAG = "EasyEventSelectionFragment";

    /**
     * Set in onAttach by casting the host context, so a host that does not implement
     * OnEventInteraction fails there with a ClassCastException.
     */
    private OnEventInteraction              mListener;
    private View                            layout;
    /**
     * Scanned code waiting to be handled; onActivityResult sets it and the callback in onResume
     * clears it.
     */
    private DorvarioQR                        dorvarioQR;
    private Button                          btnEventContinue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        layout = inflater.inflate(R.layout.fragment_easy_event_selection, container, false);
        btnEventContinue = layout.findViewById(R.id.event_continue);
        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        btnEventContinue.setOnClickListener(this);
        layout.findViewById(R.id.event_scan_new).setOnClickListener(this);
        layout.findViewById(R.id.event_select).setOnClickListener(this);

        // The label is worked out again on each resume because the stored event or the main event
        // may have changed while the fragment was away.
        updateButtonView();

        // When the user comes back from the scanner, onActivityResult runs before onResume, so a
        // freshly scanned code is handled here.
        if(dorvarioQR!=null)
        {
            EventsUtil.Companion.readNewEventQRCode(getActivity(), dorvarioQR, true, new CallbackResponse<EventResponse>()
            {
                @Override
                public void call(EventResponse eventResponse)
                {
                    if(eventResponse!=null)
                        {mListener.onNewEventSelected(eventResponse);}
                    // Cleared after every answer so a resumed fragment does not re-submit the same
                    // code.
                    dorvarioQR=null;
                }
            });
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        btnEventContinue.setOnClickListener(null);
        layout.findViewById(R.id.event_scan_new).setOnClickListener(null);
        layout.findViewById(R.id.event_select).setOnClickListener(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(LOG_TAG, "Fragment " + this.getClass().getSimpleName() + " onActivityResult");
        // handleQRResult turns the request code, result code and intent into the scanned text,
        // with an empty string standing for no usable result.
        final String value = UtilsVidinoti.INSTANCE.handleQRResult(requestCode, resultCode, data);
        // An empty result means nothing usable was scanned, and dorvarioQR keeps its earlier value.
        if(!value.isEmpty())
        {
            dorvarioQR = new DorvarioQR(getActivity(), value);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity is kept as the listener for all three actions and for events read from
        // scanned codes.
        mListener = (OnEventInteraction) context;
    }

    @Override
    public void onClick(View view)
    {
        // Every click vibrates once before it is dispatched by view id.
        Util.singleButtonVibration(view.getContext());
        if (view.getId() == R.id.event_continue) {
            mListener.onGoToMainEvent();
        } else if (view.getId() == R.id.event_scan_new) {
            // The fragment itself is passed to the scanner; the scanned value is read back in
            // onActivityResult.
            UtilsVidinoti.INSTANCE.startQRScanner(this);
        } else if (view.getId() == R.id.event_select) {
            mListener.goToEventsList();
        }
    }

    /**
     * Change the label of the button.
     */
    private void updateButtonView()
    {
        // Zero stands for no selected event: it stays 0 when no event response is stored and is
        // reset to 0 when the stored id is not a number.
        int eventId=0;
        if(EventPreference.INSTANCE.getEventResponse() != null) {
            final String id = EventPreference.INSTANCE.getEventResponse().getEventId();
            try {
                eventId = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                Log.e(LOG_TAG, "", e);
                eventId = 0;
            }
        }

        // Example: a stored id "17" with main event id 12 gives the generic continue label, while
        // a stored id "12" or no stored event leads to the main event's name.
        if(eventId!=0 && eventId!=PersonSettingsPreference.getInstance().getMainEventId()) {
            // the manually selected event is not the main event
            btnEventContinue.setText(getText(R.string.easy_event_selection_continue));
        } else {
            setButtonNameMainEvent();
        }
    }

    /**
     * the main event was selected.
     * So we have to set the label with the name of the main event.
     */
    private void setButtonNameMainEvent()
    {
        String mainEventName = PersonSettingsPreference.getInstance().getMainEventName();
        // A blank or whitespace-only name falls back to the generic label; a name such as "  Cup "
        // is shown trimmed as "Cup".
        if(mainEventName.trim().length()>0)
            {btnEventContinue.setText(mainEventName.trim());}
            else{btnEventContinue.setText(getText(R.string.easy_event_selection_continue));}

    }

    /**
     * Must be implemented by the activity which hosts the {@link EasyEventSelectionFragment}.
     */
    public interface OnEventInteraction
    {
        /**
         * Receives the event read from a scanned QR code.
         */
        void onNewEventSelected(EventResponse response);
        /**
         * Called when the continue button is pressed.
         */
        void onGoToMainEvent();
        /**
         * Called when the event selection button is pressed.
         */
        void goToEventsList();
    }
}
