/*
 * Shows the messages of one chat room, read from a local SQLite database through ChatDBHelper, in
 * a ListView, and overlays a tilted notice when the room's websocket chatroom reports it is
 * offline. The room token comes from the arguments set by newInstance, or from the operator chat
 * token in SettingsPreference when there are none. onCreateView creates the helper, and onResume
 * opens a readable database and calls refreshView, which queries a cursor for the current event
 * and token, wraps it in a ChatAdapter and scrolls to the last row. onPause closes the cursor, the
 * database and the adapter's cursor and drops the list view, and onStop closes the helper, so
 * refreshView builds a new cursor only while db is open between onResume and onPause.
 */
package com.dorvario.espotoquiz.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.database.ChatDBHelper;
import com.dorvario.espotoquiz.listadapter.ChatAdapter;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.response.EventResponse;
import com.dorvario.espotoquiz.websockets.ChatSlave;
import com.dorvario.websocket.model.WebSocketChatroom;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChatRoomFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChatRoomFragment extends AbstractBaseFragment{

    private static final String                 LOG_TAG = ChatRoomFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the room token and onCreate reads it back.
     */
    private static final String                 KEY_TOKEN = "KEY_TOKEN";
    /**
     * Token value for which onResume also toggles the empty-chat deactivated view, according to
     * whether the stored event allows chats to be edited.
     */
    private static final String                 EMPTY_TOKEN = "EMPTY_TOKEN";

    private String                              token;
    private View                                layout;
    private ListView                            listView;
    private ChatAdapter                         adapter;
    private ChatDBHelper                        dbHelper;
    private SQLiteDatabase                      db;
    /**
     * Current chat cursor; refreshView replaces it, and onPause closes and clears it.
     */
    private Cursor                              data;
    private TextView                            txt_chatDeactivated;

    public ChatRoomFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ChatRoomFragment.
     */
    public static ChatRoomFragment newInstance(String roomToken) {
        ChatRoomFragment fragment = new ChatRoomFragment();
        Bundle args = new Bundle();
        // The token travels in the arguments Bundle, which the framework keeps when it recreates
        // the fragment, so onCreate reads it from there rather than from a field set here.
        args.putString(KEY_TOKEN, roomToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the fragment is built with the empty constructor,
        // the operator chat token is used instead.
        if (getArguments() != null) {
            token = getArguments().getString(KEY_TOKEN);
        } else {
            token = SettingsPreference.getOperatorChatToken();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        layout = inflater.inflate(R.layout.fragment_chat_room, container, false);

        // A new helper is made for each view; onStop closes it, and the next onResume reopens a
        // database from the same helper.
        dbHelper = new ChatDBHelper(getActivity());

        txt_chatDeactivated = layout.findViewById(R.id.chat_deactivated);
        // The deactivated notice is tilted by -45 degrees; whether it shows is decided later by
        // updateChatRoom.
        txt_chatDeactivated.setRotation(-45);
        listView = layout.findViewById(R.id.chat_list_view);
        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(LOG_TAG, "----OP token: " + SettingsPreference.getOperatorChatToken());
        Log.d(LOG_TAG, "----token: " + token);

        // The database is opened on every resume because onPause closes it; refreshView queries
        // only while it is open. The list view, which onPause lets go, is taken again likewise.
        db = dbHelper.getReadableDatabase();
        listView = layout.findViewById(R.id.chat_list_view);

        refreshView();

        // For any other token this block is skipped, and with no stored event response the view's
        // visibility stays as it was.
        if(EMPTY_TOKEN.equals(token))
        {
            EventResponse response = EventPreference.INSTANCE.getEventResponse();
            if (response != null) {
                // The empty-chat notice is shown when the event forbids editing chats and hidden
                // when editing is allowed.
                if (!response.getChatsCanBeEdited()) {
                    layout.findViewById(R.id.chat_empty_deactivated)
                            .setVisibility(View.VISIBLE
                            );
                } else {
                    layout.findViewById(R.id.chat_empty_deactivated)
                            .setVisibility(View.GONE
                            );
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(data != null)
        {
            // The activity stops managing the cursor before it is closed, so the activity no
            // longer deactivates, requeries or closes it later in its own lifecycle.
            getActivity().stopManagingCursor(data);
            data.close();
            data = null;
        }
        if(db!=null)
        {
            db.close();
            db=null;
        }
        if(adapter!=null)
        {
            // The adapter was built on the cursor from refreshView; its cursor is closed too
            // before the adapter is dropped, and refreshView builds a new adapter on the next
            // resume.
            if(adapter.getCursor()!=null)
                adapter.getCursor().close();
            adapter=null;
        }
        if(listView!=null)
        {
            // onResume fetches the list view again from layout before refreshView uses it.
            listView=null;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // onPause has already closed db by now; closing the helper here ends its hold on the
        // database until onResume asks it for a new readable database.
        dbHelper.close();
    }

    /**
     * This does not refresh the data which is stored in the database
     */
    public void refreshView()
    {
        // The previous cursor is released before a new one is queried, so repeated refreshes do
        // not pile up open cursors.
        if(data != null)
        {
            getActivity().stopManagingCursor(data);
            data.close();
        }

        // Before onResume or after onPause db is closed or null, so no query runs and the list
        // keeps whatever adapter it has; the offline overlay is still updated below.
        if (db != null && db.isOpen()) {
            data = getData(token);
            if(data!=null)
            {
                getActivity().startManagingCursor(data);
                adapter = new ChatAdapter(getActivity(), data);
                if(listView!=null)
                {
                    listView.setAdapter(adapter);
                    // Scrolls to the last row, for example position 11 when the cursor holds 12
                    // messages.
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        }
        // The overlay is updated whether or not a query ran.
        updateChatRoom();
    }

    /**
     * Updates the chatroom view
     */
    protected void updateChatRoom()
    {
        if(token!=null)
        {
            // The chatroom is looked up by this token in ChatSlave.teamchat_mapping; when no
            // chatroom is mapped, the overlay keeps its current visibility.
            final WebSocketChatroom chatroom = ChatSlave.teamchat_mapping.get(token);
            if(chatroom!=null)
            {
                if(!chatroom.isChatOnline())
                {
                    txt_chatDeactivated.setVisibility(View.VISIBLE);
                } else {
                    txt_chatDeactivated.setVisibility(View.GONE);
                }
            }
        } else {
            Log.e(LOG_TAG, "Token is null!");
        }
    }


    protected Cursor getData(String token)
    {
        // The stored event id string is converted with Integer.parseInt, so it must be a decimal
        // number such as "42"; that id and the token select the rows.
        Integer eventID = Integer.parseInt(EventPreference.INSTANCE.getEventResponse(getActivity()).getEventId());
        // The query runs on the db field, so callers must have opened it first, as refreshView
        // checks.
        return dbHelper.getEntriesForChatroom(db, eventID, token);
    }


}
