/*
 * Shows the briefing for the current event: its name, formatted start and end, and its HTML
 * description in a web view, all read from EventPreference. onResume refills the views and
 * registers the click handlers, and onPause removes them. The quests button reports
 * INFO_CLICK_QUIZZIES to the host. A long press on the event name opens a dialog with the number
 * of solution trials, messages and chat messages not yet synchronized, plus a retry that restarts
 * the request queue or reconnects the websocket.
 */
package com.dorvario.espotoquiz.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvario.client.RequestClient;
import com.dorvario.core.utils.StringHelper;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.enums.FragmentInteractionEnum;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.response.EventResponse;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.espotoquiz.websockets.WebSocketMaster;
import com.dorvario.webview.DorvarioWebView;

public class BriefingFragment extends AbstractFragment implements View.OnClickListener, View.OnLongClickListener {
    private static final String LOG_TAG = BriefingFragment.class.getSimpleName();

    private DorvarioWebView webView;

    private TextView eventTitle;
    private TextView eventStart;
    private TextView eventEnd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        webView = layout.findViewById(R.id.briefing_webview);
        eventTitle = layout.findViewById(R.id.briefing_event_name);
        eventStart = layout.findViewById(R.id.briefing_event_start);
        eventEnd = layout.findViewById(R.id.briefing_event_end);
        // Initial content comes from the stored event, or is empty; fillView sets it again on each
        // resume.
        webView.setRawContent(getWebViewText());

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        layout.findViewById(R.id.briefing_event_name).setOnLongClickListener(this);
        layout.findViewById(R.id.button_quests).setOnClickListener(this);

        // Refilling on every resume picks up an event response that changed while the fragment was
        // paused.
        fillView();

        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        layout.findViewById(R.id.briefing_event_name).setOnLongClickListener(null);
        layout.findViewById(R.id.button_quests).setOnClickListener(null);

        webView.onPause();
    }

    @Override
    public void onDestroyView() {
        // The web view is cleared before the superclass tears down the view.
        webView.clearWebView();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Every click vibrates, including ids not handled below.
        Util.singleButtonVibration(getActivity());

        switch (v.getId()) {
            case R.id.button_quests:
                mListener.onFragmentInteraction(FragmentInteractionEnum.INFO_CLICK_QUIZZIES);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Util.singleButtonVibration(getActivity());

        switch(v.getId()) {
            case R.id.briefing_event_name:
                // Pending counts are read once, when the dialog is built; the retry button acts on
                // these snapshots, not on fresh values.
                final int requestClientOpen = RequestClient.INSTANCE.queueGetSize();
                final int websocketMessagesOpen = WebSocketMaster.getInstance().getMessageCountInQueue();
                final int websocketChatMessagesOpen = WebSocketMaster.getInstance().getChatMessageCountInQueue();
                String message = "";

                if(requestClientOpen > 0) {
                    message += String.format(requestClientOpen == 1 ? "%d Solution trial is not synchronized":"%d Solution trials are not synchronized",requestClientOpen);
                }

                if(websocketMessagesOpen > 0) {
                    String messageAppendix = "";
                    messageAppendix += String.format(websocketMessagesOpen == 1 ? "%d Message is not synchronized":"%d Messages are not synchronized",websocketMessagesOpen);
                    // Parts are joined with two br tags only when an earlier part exists, e.g. 1
                    // trial and 3 messages give "1 Solution trial is not synchronized<br><br>3
                    // Messages are not synchronized".
                    if(!message.equals("")) {
                        message+="<br><br>";
                    }
                    message += messageAppendix;
                }

                if(websocketChatMessagesOpen > 0) {
                    String messageAppendix = "";
                    messageAppendix += String.format(websocketChatMessagesOpen == 1 ? "%d Chat message is not synchronized":"%d Chat messages are not synchronized",websocketChatMessagesOpen);
                    if(!message.equals("")) {
                        message+="<br><br>";
                    }
                    message += messageAppendix;
                }

                // An empty message means all three counts were zero.
                if(message.equals("")) {
                    message = "All Solution trials are synchronized";
                }

                // Not cancelable, so the dialog closes only through its buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setCancelable(false);
                builder.setIcon(R.mipmap.icon);
                builder.setTitle("Offline Statistik");
                builder.setMessage(StringHelper.removeHtmlTags(message));

                // Retry is offered only when something is pending.
                if(requestClientOpen > 0 || websocketMessagesOpen > 0 || websocketChatMessagesOpen > 0) {
                    builder.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry does nothing unless online, logged in and with an event
                            // loaded; then only the channel that had pending items is restarted,
                            // the request queue for trials and the websocket for either kind of
                            // message.
                            if (Util.isOnline() && SettingsPreference.isLoggedIn() && EventPreference.INSTANCE.getEventResponse() != null) {
                                if (requestClientOpen > 0) {
                                    RequestClient.INSTANCE.startQueue();
                                }

                                if (websocketMessagesOpen > 0 || websocketChatMessagesOpen > 0) {
                                    WebSocketMaster.getInstance().reconnect();
                                }
                            }
                        }
                    });
                }

                builder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                DorvarioDialog.showDialogSafe(builder);

                break;
            default:
                break;
        }

        // Returning true consumes the long press for every view.
        return true;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_briefing;
    }

    public void fillView() {
        EventResponse eventResponse = EventPreference.INSTANCE.getEventResponse();
        if(eventResponse != null) {
            eventTitle.setText(eventResponse.getName());
            eventStart.setText(Util.getFormattedTime(
                    eventResponse.getEvdatum(), eventResponse.getEvstart(), eventResponse.getEvstart()));
            eventEnd.setText(Util.getFormattedTime(
                    eventResponse.getEvenddatum(), eventResponse.getEvende(), eventResponse.getEvende()));
            webView.setRawContent(eventResponse.getEvcommentdt());
        }
    }

    private String getWebViewText() {
        EventResponse eventResponse = EventPreference.INSTANCE.getEventResponse();
        if(eventResponse != null) {
            return eventResponse.getEvcommentdt();
        } else {
            // Without a loaded event the web view starts with empty content.
            return "";
        }
    }
}
