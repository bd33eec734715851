/*
 * Shows the user's chat rooms as pages of a ViewPager, with a shared send bar and an edit button.
 * currPosition and currentToken track the selected page and its room token: checkCurrentToken
 * clamps the position to the page count and resolves the token, and both sending and editing use
 * that token. onResume rebuilds the pager adapter and then restores the page, listeners and send
 * bar state, in that order since the later steps read the adapter and position set earlier;
 * onPause removes the listeners. The public add, delete, refresh and activation methods post their
 * work to the UI thread and then recheck the token and the send bar.
 */
package com.dorvario.espotoquiz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.enums.FragmentInteractionEnum;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.response.EventResponse;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.espotoquiz.viewadapter.ChatFragmentPagerAdapter;
import com.dorvario.espotoquiz.websockets.WebSocketMaster;
import com.dorvario.websocket.model.SocketMessage;
import com.dorvario.websocket.model.WebSocketChatroom;

public class ChatFragment extends AbstractChatFragment implements View.OnClickListener {
    private static final String LOG_TAG = ChatFragment.class.getSimpleName();

    protected ChatFragmentPagerAdapter chatFragmentPagerAdapter;
    protected ViewPager viewPager;
    protected ViewPager.OnPageChangeListener onPageChangeListener;
    /**
     * Index of the selected page. It is kept across pauses and reset to 0 whenever it is not below
     * the page count.
     */
    protected int currPosition = 0;
    /**
     * Token of the room on the selected page, used when sending a message and when editing the
     * room.
     */
    protected String currentToken = "";

    private RelativeLayout chat_send_parent_parent;

    /**
     * Decided once in onCreate from the stored event settings; it controls both the add menu and
     * the edit button.
     */
    boolean chatsCanBeEdited = false;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Editing is allowed only when an event response is stored and says chats can be edited;
        // only then is the options menu requested.
        EventResponse eventResponse = EventPreference.INSTANCE.getEventResponse();

        if (eventResponse != null && eventResponse.getChatsCanBeEdited()) {
            setHasOptionsMenu(true);
            chatsCanBeEdited = true;
        } else {
            chatsCanBeEdited = false;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState); // BaseClass method

        ll_send_bottom = layout.findViewById(R.id.chat_send_bottom);
        chat_send_parent_parent = layout.findViewById(R.id.chat_send_parent_parent);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is created first because checkCurrentToken, validateChatActivation and
        // validateChatView all read it.
        setUpPagerAdapter();

        checkCurrentToken();

        setUpViewPagerListener();

        layout.findViewById(R.id.chat_send_btn).setOnClickListener(this);
        layout.findViewById(R.id.edit_chat).setOnClickListener(this);

        validateChatActivation();

        validateChatView();

        if (!chatsCanBeEdited) {
            layout.findViewById(R.id.edit_chat).setVisibility(View.GONE);
        } else {
            layout.findViewById(R.id.edit_chat).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // setUpViewPagerListener adds a new listener on every resume, so it is removed here to
        // keep them from stacking.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(onPageChangeListener);
        }
        layout.findViewById(R.id.chat_send_btn).setOnClickListener(null);
        layout.findViewById(R.id.edit_chat).setOnClickListener(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The chat menu, which holds the add action, is inflated only when chats can be edited.
        if (chatsCanBeEdited) {
            inflater.inflate(R.menu.chat, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Util.singleButtonVibration(getActivity());

        int id = item.getItemId();

        // Only the add action is handled, by asking the host to open the add-room screen; the
        // superclass result is returned either way.
        if (id == R.id.action_add) {
            mListener.onFragmentInteraction(FragmentInteractionEnum.CHAT_ADD_ROOM);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override // implements View.OnClickListener
    public void onClick(View v) {
        Util.singleButtonVibration(getActivity());

        if (v.getId() == R.id.chat_send_btn) {
            // The trimmed text is sent to the current token's room only when it is non-empty, and
            // the field is cleared in both cases.
            if (message_edit != null) {
                String msg = message_edit.getText().toString().trim();
                Util.singleButtonVibration(v.getContext());
                if (!msg.equals("")) {
                    SocketMessage socketMessage = new SocketMessage(msg);
                    WebSocketMaster.getInstance().sendMessageText(socketMessage, currentToken);
                }
                message_edit.setText("");
            }
        } else if (v.getId() == R.id.edit_chat) {
            // The pager's page is read again and the token refreshed before the host is asked to
            // edit that room.
            currPosition = viewPager.getCurrentItem();
            checkCurrentToken();
            mListener.onButtonEditThisChatRoom(currentToken);
        }

    }

    public void addChatRoom(final WebSocketChatroom chatRoom) {
        // Does nothing before the adapter exists, which is before the first onResume. Otherwise
        // the room is added on the UI thread and the token and send bar are rechecked.
        if (chatFragmentPagerAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatFragmentPagerAdapter.add(chatRoom);
                    checkCurrentToken();
                    validateChatView();
                }
            });
        }
    }

    public void deleteChatRoom(final String token) {
        if (chatFragmentPagerAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int index = chatFragmentPagerAdapter.getPositionByToken(token);

                    // getPositionByToken returns -1 for an unknown token. After a removal the
                    // position may lie past the end: deleting the last of three pages with
                    // currPosition 2 leaves two pages, and checkCurrentToken moves to page 0.
                    if (index != -1) {
                        chatFragmentPagerAdapter.remove(index);
                        checkCurrentToken();
                    }

                    validateChatView();
                }
            });
        }
    }

    /**
     * Runs on the UI thread and does nothing before the adapter exists.
     */
    public void refreshChatRoom(final String token) {
        if (chatFragmentPagerAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!chatFragmentPagerAdapter.refreshChatRoom(token)) {
                        // Reset ViewPager if not found
                        viewPager.setCurrentItem(0);
                    }
                }
            });
        }
    }

    /**
     * Replaces the room in the adapter, then updates the send controls and the send bar to match
     * its new activation state.
     */
    public void chatActivationChanged(final WebSocketChatroom chatRoom) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatFragmentPagerAdapter.update(chatRoom);
                validateChatActivation();
                validateChatView();
            }
        });
    }

    public void addNotification(final String notification) {
        mListener.onAddNotification(notification);
    }

    private void setUpPagerAdapter() {
        chatFragmentPagerAdapter = new ChatFragmentPagerAdapter(getChildFragmentManager(), getContext(), mListener);
        viewPager = layout.findViewById(R.id.chat_pager);
        viewPager.setAdapter(chatFragmentPagerAdapter);
        // A saved position beyond the new page count falls back to 0, so page 4 saved with only 2
        // rooms now opens page 0. The jump is made without a scroll animation.
        if (currPosition >= chatFragmentPagerAdapter.getCount()) {
            currPosition = 0;
        }
        viewPager.setCurrentItem(currPosition, false);
    }

    private void setUpViewPagerListener() {
        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A page change updates the position, then the token and whether sending is
                // enabled for that room.
                currPosition = position;

                if (chatFragmentPagerAdapter != null) {
                    checkCurrentToken();

                    validateChatActivation();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    private void validateChatActivation() {
        // The send button and the text field are enabled together, following the state the adapter
        // reports for the selected room.
        if (chatFragmentPagerAdapter.getChatRoomState(currPosition)) {
            layout.findViewById(R.id.chat_send_btn).setEnabled(true);
            message_edit.setEnabled(true);
        } else {
            layout.findViewById(R.id.chat_send_btn).setEnabled(false);
            message_edit.setEnabled(false);
        }
    }

    /**
     * The send bar is hidden when there are no pages or when the first page carries
     * ChatFragmentPagerAdapter.EMPTY_TOKEN, and shown otherwise.
     */
    private void validateChatView() {
        if (chatFragmentPagerAdapter != null) {
            if (chatFragmentPagerAdapter.getCount() > 0) {
                if (!chatFragmentPagerAdapter.getTokenByPosition(0).equals(ChatFragmentPagerAdapter.EMPTY_TOKEN)) {
                    chat_send_parent_parent.setVisibility(View.VISIBLE);
                } else {
                    chat_send_parent_parent.setVisibility(View.GONE);
                }
            } else {
                chat_send_parent_parent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With 3 pages and currPosition 3, the position becomes 0 and the token of page 0 is used.
     */
    private void checkCurrentToken() {
        if (currPosition >= chatFragmentPagerAdapter.getCount())
            currPosition = 0;
        currentToken = chatFragmentPagerAdapter.getTokenByPosition(currPosition);
    }
}
