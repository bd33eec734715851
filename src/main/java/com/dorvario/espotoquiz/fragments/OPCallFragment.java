/*
 * Screen for chatting with the operator. onCreateView places a new ChatRoomFragment into the chat
 * container and stores the bottom send bar in an inherited field. The send button set in onResume
 * trims the inherited input field, sends non-empty text through WebSocketMaster as a
 * SocketMessage, refreshes the child chat and clears the input. refreshView posts the refresh of
 * the child to the UI thread.
 */
package com.dorvario.espotoquiz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.espotoquiz.websockets.WebSocketMaster;
import com.dorvario.websocket.model.SocketMessage;

public class OPCallFragment extends AbstractChatFragment {

    private static final String LOG_TAG = "OPCallFragment";
    private ChatRoomFragment opCallFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // ll_send_bottom is a field inherited from AbstractChatFragment.
        ll_send_bottom = layout.findViewById(R.id.opcall_send_bottom);


        opCallFragment = new ChatRoomFragment();
        // replace swaps out any earlier child, so each call to onCreateView leaves one fresh chat
        // fragment in the container.
        getChildFragmentManager().beginTransaction().replace(R.id.opcall_chat_container, opCallFragment).commit();

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        layout.findViewById(R.id.opcall_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing to send without an input field
                if (message_edit == null) {
                    // message_edit is inherited and may be null, in which case the click does
                    // nothing.
                    return;
                }
                String message = message_edit.getText().toString().trim();
                Util.singleButtonVibration(v.getContext());
                if (!message.equals("")) {
                    // send this message to server
                    WebSocketMaster.getInstance().sendOPMessageText(new SocketMessage(message));
                    // refresh the chat view
                    refreshView();
                }
                // clear input field:
                message_edit.setText("");
            }
        });
    }

    public void refreshView() {
        if (opCallFragment != null) {
            // Posting to the UI thread lets refreshView be called from any thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    opCallFragment.refreshView();
                }
            });
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_opcall;
    }

}
