/*
 * Chat base fragment that, on resume, finds its send area, message field and offline banner in the
 * inflated layout and registers itself for network state changes. The banner shows while the
 * network is unavailable and hides when it returns. The receiver is created in onResume and closed
 * in onPause, so those two calls must stay paired.
 */
package com.dorvario.espotoquiz.fragments;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvario.connectivity.NetworkStateReceiver;
import com.dorvario.espotoquiz.R;

public abstract class AbstractChatFragment extends AbstractFragment implements NetworkStateReceiver.NetworkStateReceiverListener {
    private static final String LOG_TAG = AbstractChatFragment.class.getSimpleName();
    /**
     * Static, so one receiver is shared by all instances; onPause sets it to null after closing
     * it.
     */
    private static NetworkStateReceiver networkStateReceiver;
    protected LinearLayout ll_send_parent, ll_send_bottom;
    protected RelativeLayout parentLayout;
    protected EditText message_edit;
    protected TextView chat_offline_message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the keyboard hidden when the screen resumes; a touch on the message field switches
        // it to visible.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // layout is set by AbstractFragment.onCreateView, so these lookups depend on that having
        // run first.
        parentLayout = layout.findViewById(R.id.root_layout);
        ll_send_parent = layout.findViewById(R.id.send_parent);
        message_edit = layout.findViewById(R.id.message_edt);
        if (message_edit != null) {
            message_edit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (ll_send_parent != null && message_edit != null && message_edit.requestFocus())
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    // Returning false lets the EditText still handle the touch itself.
                    return false;
                }
            });
        }
        chat_offline_message = layout.findViewById(R.id.chat_offline_message);
        // The layout must contain chat_offline_message, since it is used here without a null
        // check.
        chat_offline_message.setVisibility(View.GONE);

        // Registers this fragment as the listener, so networkAvailable and networkUnavailable
        // toggle the banner.
        networkStateReceiver = NetworkStateReceiver.init(getContext(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (networkStateReceiver != null) {
            networkStateReceiver.close(getContext(), this);
            networkStateReceiver = null;
        }
    }

    @Override
    public void networkUnavailable() {
        chat_offline_message.setVisibility(View.VISIBLE);
    }

    @Override
    public void networkAvailable() {
        chat_offline_message.setVisibility(View.GONE);
    }
}
