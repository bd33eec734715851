/*
 * Keeps the chat side of a websocket session: incoming JSON messages are dispatched on their type
 * field to handlers that write chat and operator-call messages into the local SQLite chat table,
 * keep teams and chat rooms in static concurrent maps, and refresh the chat or operator-call
 * screen when one is showing. Outgoing requests are JSON envelopes that first pass through
 * addGeneralDataNeededForEachRequest, then get their type and a nested message object, and are
 * either sent at once or queued. The first socket open logs in; later opens announce the client
 * online, re-queue unsent messages and ask for the own team and the chat history. Logout clears
 * the team and room maps and the login flag, so the next open logs in again.
 */
package com.dorvario.espotoquiz.websockets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.utils.StringHelper;
import com.dorvario.espotoquiz.Constants;
import com.dorvario.espotoquiz.DorvarioQuizApplication;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.database.ChatDBHelper;
import com.dorvario.espotoquiz.enums.FragmentEnum;
import com.dorvario.espotoquiz.fragments.ChatFragment;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.system.FragmentsUtil;
import com.dorvario.websocket.AbstractWebSocketSlave;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.model.SocketMessage;
import com.dorvario.websocket.model.WebSocketChatroom;
import com.dorvario.websocket.model.WebSocketTeam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles each incoming message in onTextMessage before passing it on to the listeners registered
 * with it.
 */
public class ChatSlave extends AbstractWebSocketSlave {

    private static final String LOG_TAG = ChatSlave.class.getSimpleName();

    public static final String KEY_JUSTME = "just_me";
    public static final String KEY_INCLUDE_OPCALLS = "include_opcalls";
    public static final String KEY_CHATTOKEN = "chattoken";
    public static final String KEY_CHECKSUM = "checksum";
    public static final String KEY_CHATNAME = "chatname";
    public static final String KEY_TEAM_IDS = "team_ids";
    public static final String KEY_CHATMEMBER = "chatmember";
    public static final String KEY_ERROR_CHAT_ROOM_EXISTS = "chat_room_exists";
    public static final String KEY_ONLINE = "online";
    public static final String KEY_INFO = "info";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TEXT = "text";
    public static final String KEY_FROM = "from";
    public static final String KEY_MESSAGETOKEN = "messagetoken";
    public static final String KEY_TIME = "time";
    public static final String KEY_CHATONLINE = "chatonline";

    /**
     * Chooses in shouldDoOnOpen between logging in and resynchronising; set only when doLogin
     * accepts a non-empty token and a non-zero event, and cleared on logout.
     */
    private boolean didLogin = false;

    public static final String TYPE_CHAT = "chat";
    public static final String TYPE_OPCALL = "opcall";
    public static final String TYPE_CHAT_CREATE = "chat_create";
    public static final String TYPE_CHAT_UPDATE = "chat_update";
    public static final String TYPE_CHAT_DELETE = "chat_delete";
    public static final String TYPE_TEAM = "team";
    public static final String TYPE_TEAM_MY = "my_team";
    public static final String TYPE_ONLINE = "online";
    public static final String TYPE_ERROR = "error";
    public static final String TYPE_POSITION = "position";
    /**
     * Team id that stands for the operator: a room with at most two members, one of them 0, is
     * treated as the operator chat, and local activation notices are written with this id as
     * sender.
     */
    private static final int OPERATOR_ID = 0;

    /**
     * Team per team id, filled by "team" lists and "online" updates and read for the names in join
     * and leave notices; static, so shared by every instance.
     */
    public static ConcurrentHashMap<Integer, WebSocketTeam> teamname_mapping = new ConcurrentHashMap<>();
    /**
     * Last known room per chat token. Both paths that add rooms return before the put for the
     * operator room, so only team chats are stored.
     */
    public static ConcurrentHashMap<String, WebSocketChatroom> teamchat_mapping = new ConcurrentHashMap<>();

    /**
     * Online flag per chat token as last recorded by chatStatusUpdate; once set it takes
     * precedence over the flag of the room in teamchat_mapping. Not cleared on logout.
     */
    private static ConcurrentHashMap<String, Boolean> teamchat_state_mapping = new ConcurrentHashMap<>();

    /**
     * Own team; a placeholder with id 0 until a "my_team" reply replaces it. Its id decides which
     * senders are stored as -1 and whether a chat update still lists the own team.
     */
    private static WebSocketTeam myTeam = new WebSocketTeam(0, "", "", true, false);

    /**
     * Number of corrupt copies received per operator call, keyed by the call's server time.
     */
    private static ConcurrentHashMap<Long, Integer> brokenTransfer_mapping = new ConcurrentHashMap<>();

    private static final String KEY_BAT = "bat";

    private static final String KEY_SPEED = "speed";
    private static final String KEY_LATITUDE = "lat";
    private static final String KEY_LONGITUDE = "lng";
    private static final String KEY_ALTITUDE = "alt";

    private static final String KEY_ISFASTCONN = "isfastconn";

    /**
     * Package-private; creates the client for the address and subscribes to its messages and
     * connection events, but registers no restart listener here.
     */
    ChatSlave(String serverAddress) {
        sender = new ChatClient(serverAddress);
        sender.registerSocketMessageListener(this);
        sender.registerSocketConnectionListener(this);
    }

    @Override
    public boolean allowReconnect() {
        // Reconnecting is allowed only while the user is logged in and the event data has been
        // loaded.
        return SettingsPreference.isLoggedIn() && EventPreference.INSTANCE.getEventResponse() != null;
    }

    @Override
    public String getToken() {
        return SettingsPreference.getToken();
    }

    @Override
    public int getEventId() {
        return SettingsPreference.getSelectedEvent();
    }

    @Override
    public void onTextMessage(JSONObject message) {
        try {
            // A message without a type throws here; the exception is logged below and the
            // listeners are still notified.
            String msgType = message.getString(KEY_TYPE);
            if (TYPE_CHAT.equalsIgnoreCase(msgType)) {
                storeChatMessageInDataBase(message);
                updateChatAndOPFragments(message);
            } else if(TYPE_OPCALL.equalsIgnoreCase(msgType)){
                // A corrupt operator call is neither stored nor passed to the listeners: the
                // return skips the loop at the end, and the calls are requested again instead.
                if(!isTransmittedCorrectly(message)){
                    requestForNewOpcall(message);
                    return;
                }
                // Also reached when isTransmittedCorrectly hit the retry limit and accepted a
                // corrupt call.
                storeOperatorCallMessageInDataBase(message);
            } else if (TYPE_CHAT_CREATE.equalsIgnoreCase(msgType)) {
                storeDataForCreatedChat(message);
            } else if (TYPE_CHAT_UPDATE.equalsIgnoreCase(msgType)) {
                // On the UI thread, as it changes the chat screen, which may be about to be shown.
                DorvarioQuizApplication.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatUpdated(message);
                    }
                });
            } else if (TYPE_CHAT_DELETE.equalsIgnoreCase(msgType)) {
                // A room that cannot be parsed is null and is ignored by the deleteChatRoom
                // overload.
                deleteChatRoom(extractChatRoomFromMessage(message));
            } else if (TYPE_TEAM.equalsIgnoreCase(msgType)) {
                // false keeps the existing entries, so the list only adds or overwrites teams by
                // id.
                storeTeamMappingTemporarily(message, false);
            } else if (TYPE_TEAM_MY.equalsIgnoreCase(msgType)) {
                storeMyTeamTemporarily(message);
            } else if (TYPE_ONLINE.equalsIgnoreCase(msgType)) {
                storeTeamOnlineState(message, false);
            } else if (TYPE_ERROR.equalsIgnoreCase(msgType)) {
                checkErrorMessage(message);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }

        // Reached for every type, known or not, and after a JSON failure, except for the early
        // return of a corrupt operator call; wsMessageMutex is held while the listener list is
        // walked.
        synchronized (wsMessageMutex) {
            for (IOnSocketMessage listener : wsMessageListener) {
                listener.onTextMessage(message);
            }
        }
    }

    @Override
    public void onRestartSocketConnection(String address) {

        sender.unregisterSocketMessageListener(this);
        sender.unregisterWebSocketConnectionListener(this);
        sender.registerSocketRestartListener(null);

        sender = new ChatClient(address);

        sender.registerSocketMessageListener(this);
        sender.registerSocketConnectionListener(this);

        sender.registerSocketRestartListener(this);
    }

    @Override
    protected void shouldDoOnOpen() {
        // The first open only logs in; each later open announces the client online again, with the
        // info flag false.
        if (didLogin) {
            sendOnlineMessage(true, false);
            // The resync also needs the master connection to report a login, not only the stored
            // settings.
            if (SettingsPreference.isLoggedIn() && WebSocketMaster.getInstance().isLoggedIn()) {
                // Order of requests: unsent local messages are queued first, then the own team is
                // asked for, then all chat messages after the last stored server time.
                checkUnsentMessages();
                sendMyTeamIdRequest();
                sendAllChatRoomMessage();
            }
        } else {
            login(SettingsPreference.getToken(), SettingsPreference.getSelectedEvent());
        }
    }

    /**
     * Empty token or event 0 makes login do nothing, so didLogin stays false and the next open
     * tries again. TOKEN_TO_USE_ONCE and EVENT_ID_TO_USE_ONCE feed
     * addGeneralDataNeededForEachRequest for the next request.
     */
    @Override
    protected void doLogin(String token, int eventId) {
        if (token != null && token.length() > 0 && eventId != 0) {
            TOKEN_TO_USE_ONCE = token;
            EVENT_ID_TO_USE_ONCE = eventId;
            // The login announcement sets the info flag to true, unlike the announcement on later
            // opens.
            sendOnlineMessage(true, true);
            didLogin = true;

            // With operator calls enabled for the event, asks the server for the operator room,
            // whose only member is team 0.
            if (EventPreference.INSTANCE.getEventResponse().getOpCallsAllowed()) {
                createOperatorChatRoom();
            }
        }
    }

    @Override
    protected void doLogout(String token, int eventId) {
        // The offline announcement needs a non-empty token and non-zero event in the arguments and
        // a non-empty stored token; the local reset below runs either way.
        if (token != null && token.length() > 0 && eventId != 0) {
            if (SettingsPreference.getToken() != null && SettingsPreference.getToken().length() > 0) {
                TOKEN_TO_USE_ONCE = token;
                EVENT_ID_TO_USE_ONCE = eventId;
                sendOnlineMessage(false, false);
            }
        }
        // Clearing both maps and the flag makes the next open log in afresh instead of
        // resynchronising.
        resetTeams();
        resetChat();
        didLogin = false;
    }

    void resetTeams() {
        teamname_mapping.clear();
    }

    void resetChat() {
        teamchat_mapping.clear();
    }

    void sendOnlineMessage(boolean online, boolean sendSpeed) {
        sendOnlineMessageAsValidJSON(online, sendSpeed);
    }

    /**
     * Sends {"type":"online","message":{"online":…,"info":…}} together with the fields added by
     * addGeneralDataNeededForEachRequest, directly rather than through the queue.
     */
    private void sendOnlineMessageAsValidJSON(boolean online, boolean sendSpeed) {
        JSONObject jsonOut = new JSONObject();
        JSONObject jsonOut_msg = new JSONObject();
        try {
            // The returned object is the one filled afterwards, so the keys go into whatever
            // addGeneralDataNeededForEachRequest returns.
            jsonOut = addGeneralDataNeededForEachRequest(jsonOut);
            jsonOut.put(KEY_TYPE, TYPE_ONLINE);
            // The nested object is put before it is filled; the outer object keeps the reference,
            // so the values put afterwards are still sent.
            jsonOut.put(KEY_MESSAGE, jsonOut_msg);
            jsonOut_msg.put(KEY_ONLINE, online);
            jsonOut_msg.put(KEY_INFO, sendSpeed);

            super.sendPlainText(new SocketMessage(jsonOut.toString(), false));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }


    /**
     * Asks for the own team with an empty message object; a "my_team" reply is handled by
     * storeMyTeamTemporarily.
     */
    private void sendMyTeamIdRequest() {
        JSONObject jsonOut = new JSONObject();
        JSONObject jsonOut_msg = new JSONObject();
        try {
            jsonOut = addGeneralDataNeededForEachRequest(jsonOut);
            jsonOut.put(KEY_TYPE, TYPE_TEAM_MY);
            jsonOut.put(KEY_MESSAGE, jsonOut_msg);

            super.sendPlainText(new SocketMessage(jsonOut.toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Turns the team ids into a JSON array, e.g. {4, 9} becomes [4,9], sent as team_ids.
     */
    void createChatRoom(String chatName, Integer[] chatMember) {
        createChatRoomAsValidJSON(chatName, new JSONArray(Arrays.asList(chatMember)));
    }

    private void createOperatorChatRoom() {
        try {
            // The member list is parsed from a string, "[0]" for the operator id, and the room is
            // named "operator_call".
            createChatRoomAsValidJSON("operator_call", new JSONArray("[" + OPERATOR_ID + "]"));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * A chat_create message received later is handled by storeDataForCreatedChat, and a
     * chat_room_exists error by checkErrorMessage, which deletes the existing room locally.
     */
    private void createChatRoomAsValidJSON(String chatName, JSONArray chatMember) {
        JSONObject jsonOut = new JSONObject();
        JSONObject jsonOut_msg = new JSONObject();
        try {
            jsonOut = addGeneralDataNeededForEachRequest(jsonOut);
            jsonOut.put(KEY_TYPE, TYPE_CHAT_CREATE);
            jsonOut_msg.put(KEY_TEAM_IDS, chatMember);
            jsonOut_msg.put(KEY_CHATNAME, chatName);
            jsonOut.put(KEY_MESSAGE, jsonOut_msg);

            super.sendPlainText(new SocketMessage(jsonOut.toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Sends a chat_team_add request for the room with the given member ids; the local maps are not
     * changed here, as chatUpdated applies membership changes when a chat_update is received.
     */
    void chatChanged(String chattoken, Integer[] chatMember) {
        sendChatTeamAddedAsValidJSON(chattoken, new JSONArray(Arrays.asList(chatMember)));
    }

    private void sendChatTeamAddedAsValidJSON(String chattoken, JSONArray chatMember) {
        JSONObject jsonOut = new JSONObject();
        JSONObject jsonOut_msg = new JSONObject();
        try {
            jsonOut = addGeneralDataNeededForEachRequest(jsonOut);
            jsonOut.put(KEY_TYPE, "chat_team_add");
            jsonOut.put(KEY_MESSAGE, jsonOut_msg);
            jsonOut_msg.put(KEY_CHATTOKEN, chattoken);
            jsonOut_msg.put(KEY_CHATMEMBER, chatMember);

            super.sendPlainText(new SocketMessage(jsonOut.toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Asks to remove only the own team from the room. The room stays in the local map here; when a
     * chat_update without the own team arrives, chatUpdated deletes it.
     */
    void leaveChatRoom(String chatToken) {
        ArrayList<Integer> myTeamId = new ArrayList<>(Collections.singletonList(myTeam.getId()));
        Log.d(LOG_TAG,"User left chatroom");
        sendChatTeamRemoveAsValidJSON(chatToken, new JSONArray(myTeamId));
    }

    private void sendChatTeamRemoveAsValidJSON(String chattoken, JSONArray chatMember) {
        JSONObject jsonOut = new JSONObject();
        JSONObject jsonOut_msg = new JSONObject();
        try {
            jsonOut = addGeneralDataNeededForEachRequest(jsonOut);
            jsonOut.put(KEY_TYPE, "chat_team_remove");
            jsonOut.put(KEY_MESSAGE, jsonOut_msg);
            jsonOut_msg.put(KEY_CHATTOKEN, chattoken);
            jsonOut_msg.put(KEY_CHATMEMBER, chatMember);

            super.sendPlainText(new SocketMessage(jsonOut.toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Writes a notice made on the device, such as a join, leave or activation notice, as an
     * unseen, non-opcall row of the room, with local and server time both set to now and the given
     * team as sender.
     */
    private void setLocalMessage(WebSocketChatroom socketChatroom, Integer sender, String message) {
        SQLiteDatabase chatDB = null;
        ChatDBHelper chatDBHelper = null;
        try {
            ContentValues chatRecord = new ContentValues();

            DorvarioCoreActivity activity = DorvarioQuizApplication.getCurrentActivity();
            chatDBHelper = new ChatDBHelper(activity);
            chatDB = chatDBHelper.getWritableDatabase();
            long timeStamp = System.currentTimeMillis();
            chatRecord.put("message", message);
            chatRecord.put("chattoken", socketChatroom.getChatToken());

            chatRecord.put("seen", 0);

            chatRecord.put("seenasopcall", 0);
            chatRecord.put("isopcall", 0);
            chatRecord.put("time", timeStamp);
            chatRecord.put("timeserver", timeStamp);
            chatRecord.put("sender", sender);
            // A pending TOKEN_TO_USE_ONCE becomes this row's message token and is cleared, so at
            // most one notice takes it.
            if (TOKEN_TO_USE_ONCE != null) {
                chatRecord.put("messagetoken", TOKEN_TO_USE_ONCE);
                TOKEN_TO_USE_ONCE = null;
            }

            // The event id is parsed from a string; a non-numeric id or missing event data throws,
            // and the catch below skips the write.
            chatRecord.put("event", Integer.parseInt(EventPreference.INSTANCE.getEventResponse().getEventId()));

            Cursor entryWithMessageToken = chatDBHelper.getEntryWithMessageToken(chatDB, SettingsPreference.getToken());

            // When a row already carries the session token as message token, that row is
            // overwritten with sender -1 instead of a new row being added.
            if (entryWithMessageToken.getCount() > 0) {
                chatRecord.put("sender", -1);
                chatDB.update(ChatDBHelper.getDBName(), chatRecord, "messagetoken=?", new String[]{SettingsPreference.getToken()});
            } else {
                chatDB.insert(ChatDBHelper.getDBName(), null, chatRecord);
            }

            entryWithMessageToken.close();

            chatRecord.clear();
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        } finally {
            if (chatDB != null) {
                chatDB.close();
            }
            if (chatDBHelper != null) {
                chatDBHelper.close();
            }
        }
    }


    private void deleteChatRoom(WebSocketChatroom socketChatroom) {
        if (socketChatroom != null) {
            deleteChatRoom(socketChatroom.getChatToken());
        }
    }

    /**
     * Removes the room from the map, from the chat screen when it shows, and then its stored
     * messages for the selected event.
     */
    private void deleteChatRoom(String chatRoomToken) {

        Log.d(LOG_TAG, "deleteChatRoom: " + chatRoomToken);
        teamchat_mapping.remove(chatRoomToken);

        if (FragmentsUtil.getCurrentFragmentEnum().equals(FragmentEnum.CHAT) && FragmentsUtil.getChatFragment() != null) {
            FragmentsUtil.getChatFragment().deleteChatRoom(chatRoomToken);
        } else {
            Log.d(LOG_TAG, "caseChatDelete: Current fragment is not chat");
        }

        SQLiteDatabase chatDB = null;
        ChatDBHelper chatDBHelper = null;
        try {
            DorvarioCoreActivity activity = DorvarioQuizApplication.getCurrentActivity();
            chatDBHelper = new ChatDBHelper(activity);
            chatDB = chatDBHelper.getWritableDatabase();

            chatDBHelper.deleteChatMessagesByChatToken(chatDB, SettingsPreference.getSelectedEvent(), chatRoomToken);
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        } finally {
            if (chatDB != null) {
                chatDB.close();
            }
            if (chatDBHelper != null) {
                chatDBHelper.close();
            }
        }

    }

    /**
     * Runs on the UI thread. Leaves the room when the own team is no longer a member, ignores the
     * operator room, treats an unknown token as a new room, and otherwise compares old and new
     * members to add notices before storing the new state.
     */
    private void chatUpdated(JSONObject message) {
        WebSocketChatroom socketChatroom = extractChatRoomFromMessage(message);
        if (socketChatroom == null) {
            return;
        }

        // Starts true, so an empty or missing member list also counts as the own team having left.
        boolean myTeamLeftChat = true;

        for (Integer member : socketChatroom.getChatMember()) {
            if (member == myTeam.getId()) {
                myTeamLeftChat = false;
                break;
            }
        }

        if (myTeamLeftChat) {
            deleteChatRoom(socketChatroom);
            return;
        }

        ArrayList<Integer> chatMembers = socketChatroom.getChatMember();
        // The operator room, e.g. members [0, 12], is never tracked in teamchat_mapping and gets
        // no notices or refresh here.
        if(chatMembers.size() <= 2 && chatMembers.contains(OPERATOR_ID)){
            return;
        }

        // Without an open chat screen the notices below are only written to the database.
        ChatFragment fragment = null;
        if (FragmentsUtil.getCurrentFragmentEnum().equals(FragmentEnum.CHAT)) {
            fragment = FragmentsUtil.getChatFragment();
        }

        if (teamchat_mapping.get(socketChatroom.getChatToken()) == null) {
            // An unknown room is handled as a new one, which also requests its missed messages.
            storeDataForCreatedChat(message);
        } else {
            ArrayList<Integer> newTeamList = socketChatroom.getChatMember();
            ArrayList<Integer> oldTeamList = teamchat_mapping.get(socketChatroom.getChatToken()).getChatMember();

            Log.d(LOG_TAG, "newTeamList: " + newTeamList + "\t in chatroom: " + socketChatroom.getChatName());
            Log.d(LOG_TAG, "oldTeamList: " + oldTeamList + "\t in chatroom: " + socketChatroom.getChatName());

            // When the list shrinks, the teams that left are old minus new. Otherwise the teams
            // that joined are new minus old. The second loop removes by index and runs backwards,
            // so a removal does not shift the indices still to be visited.
            if (newTeamList.size() < oldTeamList.size()) {
                ArrayList<Integer> leaveTeams = new ArrayList<>(oldTeamList);
                for (int i = newTeamList.size() - 1; i >= 0; i--) {
                    for (int j = oldTeamList.size() - 1; j >= 0; j--) {
                        if (newTeamList.get(i).equals(oldTeamList.get(j))) {
                            // Removes the id itself from the copy of the old list, as earlier
                            // removals shift its indices when the server lists the members in
                            // another order.
                            leaveTeams.remove(oldTeamList.get(j));
                        }
                    }
                }
                // E.g. old [3,5,7] and new [7,5]: 7 and 5 are removed from the copy, leaving [3],
                // so team 3 gets one screen notice and one local row.
                for (int i = 0; i < leaveTeams.size(); i++) {
                    // A team not yet in teamname_mapping is named by an empty string.
                    WebSocketTeam leaveTeam = teamname_mapping.get(leaveTeams.get(i));
                    String teamName = leaveTeam != null ? leaveTeam.getName() : "";
                    if (fragment != null){
                        fragment.addNotification(String.format(DorvarioQuizApplication.getRes().getString(R.string.chat_user_left), teamName, socketChatroom.getChatName()));
                    }
                    // The leaving team is the sender of the local row.
                    setLocalMessage(socketChatroom, leaveTeams.get(i), DorvarioQuizApplication.getRes().getString(R.string.chat_user_left_local));
                }
            } else {
                // Also taken when the sizes are equal: old [3,5] and new [3,6] give joined [6],
                // while the departure of 5 gets no notice.
                ArrayList<Integer> newTeams = new ArrayList<>(newTeamList);
                for (int i = newTeamList.size() - 1; i >= 0; i--) {
                    for (int j = oldTeamList.size() - 1; j >= 0; j--) {
                        if (newTeamList.get(i).equals(oldTeamList.get(j))) {
                            // i is an int, so this is remove(int), by position, unlike the removal
                            // by id in the other branch.
                            newTeams.remove(i);
                        }
                    }
                }

                for (int i = 0; i < newTeams.size(); i++) {
                    WebSocketTeam newTeam = teamname_mapping.get(newTeams.get(i));
                    String teamName = newTeam != null ? newTeam.getName() : "";
                    if (fragment != null) {
                        fragment.addNotification(String.format(DorvarioQuizApplication.getRes().getString(R.string.chat_user_added), teamName, socketChatroom.getChatName()));
                    }
                    setLocalMessage(socketChatroom, newTeams.get(i), DorvarioQuizApplication.getRes().getString(R.string.chat_user_added_local));
                }
            }

            // Runs before the map is overwritten, because chatStatusUpdate may read the old room's
            // online flag from it.
            chatStatusUpdate(socketChatroom, fragment);

            //Set back new data to the memory
            teamchat_mapping.put(socketChatroom.getChatToken(), socketChatroom);
        }
        if(fragment!=null){
            // The room is refreshed on the chat screen in both paths, including a room that was
            // just handled as created.
            fragment.refreshChatRoom(socketChatroom.getChatToken());
        }
    }

    /**
     * Writes a local notice from the operator when a room's online flag changes. E.g. stored true
     * and updated false: the state map gets false and a "deactivated" row is written; a second
     * update with false finds the same state and does nothing.
     */
    private void chatStatusUpdate(WebSocketChatroom socketChatroom, ChatFragment fragment) {
        boolean chatState = socketChatroom.isChatOnline();

        boolean oldState;

        // The state map wins over the stored room; with neither, nothing is reported.
        if (teamchat_state_mapping.get(socketChatroom.getChatToken()) != null) {
            oldState = teamchat_state_mapping.get(socketChatroom.getChatToken());
        } else {
            if (teamchat_mapping.get(socketChatroom.getChatToken()) == null) {
                return;
            }
            oldState = teamchat_mapping.get(socketChatroom.getChatToken()).isChatOnline();
        }

        if (oldState == chatState) {
            return;
        }
        teamchat_state_mapping.put(socketChatroom.getChatToken(), chatState);

        if (oldState) {
            setLocalMessage(socketChatroom, OPERATOR_ID, DorvarioQuizApplication.getAppContext().getString(R.string.chat_deactivated_local_message));
        } else {
            setLocalMessage(socketChatroom, OPERATOR_ID, DorvarioQuizApplication.getAppContext().getString(R.string.chat_activated_local_message));
        }

        if (fragment != null) {
            fragment.chatActivationChanged(socketChatroom);
        }
    }

    /**
     * Requests all chat messages after the last stored server time, e.g. a last time of 5000 asks
     * from 5001, through addMessageToQueueIfNotDouble rather than sending directly.
     */
    void sendAllChatRoomMessage() {
        JSONObject jsonOut = new JSONObject();
        JSONObject jsonOut_msg = new JSONObject();

        try {
            long messageStamp = SettingsPreference.getLastMessageTime() + 1;
            // The time goes out as a number here, while the opcall and per-room requests send it
            // as a string.
            jsonOut_msg.put(KEY_TIME, messageStamp);

            jsonOut = addGeneralDataNeededForEachRequest(jsonOut);
            jsonOut.put(KEY_TYPE, "chat_all");
            jsonOut.put(KEY_MESSAGE, jsonOut_msg);

            super.addMessageToQueueIfNotDouble(new SocketMessage(jsonOut.toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    void sendAllOpcallMessage(long messageStamp) {
        sendAllOpcallMessageAsValidJSON(String.valueOf(messageStamp));
    }

    /**
     * Null or empty tokens are ignored. For the operator room, operator calls after the last
     * stored opcall time are requested as well, as the per-room request below leaves them out.
     */
    private void requestMissedMessages(long messageStamp, String chatToken) {
        if (chatToken == null || chatToken.isEmpty()) {
            return;
        }

        if(chatToken.equals(SettingsPreference.getOperatorChatToken())){
            sendAllOpcallMessage(SettingsPreference.getLastOpcallTime()+1);
        }
        requestMissedMessagesAsValidJSON(messageStamp, chatToken);
    }

    private void sendAllOpcallMessageAsValidJSON(String messageStamp) {
        JSONObject jsonOut = new JSONObject();
        JSONObject jsonOut_msg = new JSONObject();
        try {
            jsonOut = addGeneralDataNeededForEachRequest(jsonOut);
            jsonOut.put(KEY_TYPE, "opcall_all");
            jsonOut.put(KEY_MESSAGE, jsonOut_msg);
            jsonOut_msg.put(KEY_TIME, messageStamp);
            // Each opcall_all request sets just_me to true.
            jsonOut_msg.put(KEY_JUSTME, true);

            super.addMessageToQueueIfNotDouble(new SocketMessage(jsonOut.toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    private void requestMissedMessagesAsValidJSON(long messageStamp, String chatToken) {
        JSONObject jsonOut = new JSONObject();
        JSONObject jsonOut_msg = new JSONObject();
        try {
            jsonOut = addGeneralDataNeededForEachRequest(jsonOut);
            jsonOut.put(KEY_TYPE, "messages_all");
            jsonOut.put(KEY_MESSAGE, jsonOut_msg);
            jsonOut_msg.put(KEY_TIME, String.valueOf(messageStamp));
            jsonOut_msg.put(KEY_INCLUDE_OPCALLS, false);
            jsonOut_msg.put(KEY_CHATTOKEN, chatToken);

            super.addMessageToQueueIfNotDouble(new SocketMessage(jsonOut.toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Acknowledges an operator call by its checksum, in the operator room, sent directly rather
     * than queued.
     */
    private void sendOpcallReceivedMessageAsValidJSON(String checksum) {
        JSONObject jsonOut = new JSONObject();
        JSONObject jsonOut_msg = new JSONObject();
        try {
            jsonOut = addGeneralDataNeededForEachRequest(jsonOut);
            jsonOut.put(KEY_TYPE, "opcall_received");
            jsonOut.put(KEY_MESSAGE, jsonOut_msg);
            jsonOut_msg.put(KEY_CHECKSUM, checksum);
            jsonOut_msg.put(KEY_CHATTOKEN, SettingsPreference.getOperatorChatToken());

            super.sendPlainText(new SocketMessage(jsonOut.toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    void sendOPMessageReceived(String checksum) {
        // A null or empty checksum sends no acknowledgement.
        if (checksum == null || checksum.length() <= 0) {
            return;
        }
        sendOpcallReceivedMessageAsValidJSON(checksum);
    }

    void sendOPMessageText(SocketMessage message) {
        sendMessageAsValidJson(message, SettingsPreference.getOperatorChatToken());
    }

    void sendMessageText(SocketMessage message, String chatToken) {
        sendMessageAsValidJson(message, chatToken);
    }

    /**
     * Writes a local copy in the same shape as a received chat message, with the message entry
     * wrapped in an array, so it is stored and shown through the same code as received messages
     * before it is queued.
     */
    private void sendMessageAsValidJson(SocketMessage message, String chatToken) {
        if (message == null) {
            return;
        }

        JSONObject jsonOut = new JSONObject();
        JSONObject jsonOut_msg = new JSONObject();
        JSONObject jsonOut_updateDatabase = new JSONObject();
        JSONArray jsonOut_msg_db = new JSONArray();

        try {
            jsonOut.put(KEY_TYPE, TYPE_CHAT);
            jsonOut_updateDatabase.put(KEY_TYPE, TYPE_CHAT);

            jsonOut = addGeneralDataNeededForEachRequest(jsonOut);
            jsonOut_updateDatabase = addGeneralDataNeededForEachRequest(jsonOut_updateDatabase);
            // The message token joins the session token and the current time, e.g. "tok_12345",
            // and lets a later copy of the own message with the same token update the local row
            // instead of adding one.
            jsonOut_msg.put(KEY_MESSAGETOKEN, SettingsPreference.getToken() + "_" + System.currentTimeMillis());
            jsonOut_msg.put(KEY_CHATTOKEN, chatToken);
            jsonOut_msg.put(KEY_TEXT, message.getMessage());
            // The sender id comes from the master connection's own team;
            // storeChatMessageInDataBase stores it as -1 when it equals the id in myTeam.
            jsonOut_msg.put(KEY_FROM, WebSocketMaster.getInstance().getMyTeam().getId());
            // Time 0 keeps the local copy from moving the stored last message time, which only
            // accepts times above 0.
            jsonOut_msg.put(KEY_TIME, 0);
            jsonOut.put(KEY_MESSAGE, jsonOut_msg);

            // The same message object goes into both envelopes, so the queued and the stored copy
            // carry the same token and text.
            jsonOut_msg_db.put(0,jsonOut_msg);
            jsonOut_updateDatabase.put(KEY_MESSAGE, jsonOut_msg_db);
            storeChatMessageInDataBase(jsonOut_updateDatabase);
            updateChatAndOPFragments(jsonOut_updateDatabase);

            // the payload carries the session token, so it is not logged
            Log.d(LOG_TAG, "send: chat message");
            // The queued message passes on the original message's needEventConnection value.
            super.addMessageToQueueIfNotDouble(new SocketMessage(jsonOut.toString(), message.needEventConnection()));

        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * On the chat screen, refreshes each room named in the message array; an entry without a chat
     * token refreshes "". On the opcall screen the whole view is refreshed.
     */
    private void updateChatAndOPFragments(JSONObject message) {
        ArrayList<JSONObject> msg_data = getJSONObjectsFromMessage(message);
        if (FragmentsUtil.getCurrentFragmentEnum().equals(FragmentEnum.CHAT) && FragmentsUtil.getChatFragment() != null) {
            ChatFragment chatFragment = FragmentsUtil.getChatFragment();
            for (int i = 0; i< msg_data.size(); i++) {
                String chatToken;
                try {
                    chatToken = msg_data.get(i).getString(KEY_CHATTOKEN);
                } catch (Exception e){
                    e.printStackTrace();
                    chatToken = "";
                }
                chatFragment.refreshChatRoom(chatToken);
            }
        } else if (FragmentsUtil.getCurrentFragmentEnum().equals(FragmentEnum.OPCALL) && FragmentsUtil.getOpCallFragment() != null) {
            FragmentsUtil.getOpCallFragment().refreshView();
        } else {
            Log.d(LOG_TAG, "updateChatAndOPFragments: Current fragment is not chat nor opcall");
        }
    }

    /**
     * Expects "message" to be an array of objects; when it is not, the error is printed and the
     * entries read so far are returned, so a single object yields an empty list.
     */
    private ArrayList<JSONObject> getJSONObjectsFromMessage(JSONObject message) {
        ArrayList<JSONObject> jsonObjects = new ArrayList<>();
        JSONArray messagesArray;
        try {
            messagesArray = message.getJSONArray(KEY_MESSAGE);
            int arrayLength = messagesArray.length();

            for (int i = 0; i < arrayLength; i++) {
                jsonObjects.add((JSONObject) messagesArray.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  jsonObjects;
    }

    /**
     * Re-queues each row that getUnsentMessages returns for the current event as a chat message
     * with its stored message token, room and text; unlike a new message it carries no sender or
     * time.
     */
    private void checkUnsentMessages() {
        SQLiteDatabase chatDB = null;
        Cursor cursor = null;
        try {
            DorvarioCoreActivity activity = DorvarioQuizApplication.getCurrentActivity();
            ChatDBHelper chatDBHelper = new ChatDBHelper(activity);
            chatDB = chatDBHelper.getReadableDatabase();
            if (EventPreference.INSTANCE.getEventResponse() == null) {
                // The return still runs the finally block, which closes the database.
                return;
            }
            cursor = chatDBHelper.getUnsentMessages(chatDB, Integer.parseInt(EventPreference.INSTANCE.getEventResponse().getEventId()));

            while (cursor.moveToNext()) {
                JSONObject jsonOut = new JSONObject();
                JSONObject jsonOut_msg = new JSONObject();

                jsonOut.put(KEY_TYPE, TYPE_CHAT);

                jsonOut = addGeneralDataNeededForEachRequest(jsonOut);
                // A missing column gives index -1 and makes getString fail; the catch below stops
                // the remaining rows.
                jsonOut_msg.put(KEY_MESSAGETOKEN, cursor.getString(cursor.getColumnIndex("messagetoken")));
                jsonOut_msg.put(KEY_CHATTOKEN, cursor.getString(cursor.getColumnIndex("chattoken")));
                jsonOut_msg.put(KEY_TEXT, cursor.getString(cursor.getColumnIndex("message")));
                jsonOut.put(KEY_MESSAGE, jsonOut_msg);

                // the payload carries the session token, so it is not logged
                Log.d(LOG_TAG, "send: chat message");
                super.addMessageToQueueIfNotDouble(new SocketMessage(jsonOut.toString()));

            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error while checking unsend messages. ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (chatDB != null) {
                chatDB.close();
            }
        }
    }

    /**
     * Replaces the own team with the one in a "my_team" reply; a missing field keeps the previous
     * team.
     */
    private void storeMyTeamTemporarily(JSONObject message) {
        if (message != null) {
            try {
                JSONObject jsonTeam = message.getJSONObject(KEY_MESSAGE);
                int teamId = jsonTeam.getInt("teamid");
                String name = jsonTeam.getString("teamname");
                String shirtColor = jsonTeam.getString("icon");
                boolean isVisible = jsonTeam.getBoolean("visible");
                boolean isOnline = jsonTeam.getBoolean("online");

                myTeam = new WebSocketTeam(teamId, name, shirtColor, isVisible, isOnline);

            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    /**
     * Reads an array of team objects and stores each by its id; a failure part way keeps the teams
     * stored before it.
     */
    private void storeTeamMappingTemporarily(JSONObject keyMessage, boolean deleteMapping) {
        try {
            JSONArray jsonTeams = keyMessage.getJSONArray(KEY_MESSAGE);
            WebSocketTeam team;

            if (deleteMapping) {
                teamname_mapping.clear();
            }

            if (jsonTeams != null) {
                for (int i = 0, c = jsonTeams.length(); i < c; i++) {

                    team = getWebSocketTeam(jsonTeams, i);
                    int teamID = getTeamID(jsonTeams, i);

                    teamname_mapping.put(teamID, team);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    private static int getTeamID(JSONArray jsonTeams, int index) throws JSONException {
        return ((JSONObject) jsonTeams.get(index)).getInt("teamid");
    }

    /**
     * Stores one team from an "online" message, replacing any entry with the same id.
     */
    private static void storeTeamOnlineState(JSONObject keyMessage, boolean deleteMapping) {
        try {
            if (deleteMapping) {
                teamname_mapping.clear();
            }

            JSONObject jsonTeam = keyMessage.getJSONObject(KEY_MESSAGE);

            if (jsonTeam != null) {

                int teamId = jsonTeam.getInt("teamid");
                String name = jsonTeam.getString("teamname");
                String shirtColor = jsonTeam.getString("icon");
                boolean isVisible = jsonTeam.getBoolean("visible");
                boolean isOnline = jsonTeam.getBoolean("online");

                WebSocketTeam team = new WebSocketTeam(teamId, name, shirtColor, isVisible, isOnline);

                teamname_mapping.put(teamId, team);

            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Every field is required; a missing one throws to the caller, which logs it and stops.
     */
    private static WebSocketTeam getWebSocketTeam(JSONArray jsonTeams, int i) throws JSONException {
        WebSocketTeam team;
        int teamId = ((JSONObject) jsonTeams.get(i)).getInt("teamid");
        String name = ((JSONObject) jsonTeams.get(i)).getString("teamname");
        String shirtColor = ((JSONObject) jsonTeams.get(i)).getString("icon");
        boolean isVisible = ((JSONObject) jsonTeams.get(i)).getBoolean("visible");
        boolean isOnline = ((JSONObject) jsonTeams.get(i)).getBoolean("online");
        team = new WebSocketTeam(teamId, name, shirtColor, isVisible, isOnline);
        return team;
    }

    /**
     * Name, token and online flag are required and a failure returns null; the member list is
     * optional, a missing one gives an empty list and an entry that is not a number becomes 0.
     */
    private static WebSocketChatroom extractChatRoomFromMessage(JSONObject message) {
        WebSocketChatroom chatroom = null;
        try {
            JSONObject keyChatroom = message.getJSONObject(KEY_MESSAGE);
            if (keyChatroom != null) {
                ArrayList<Integer> members = new ArrayList<>();
                String chatname = keyChatroom.getString(KEY_CHATNAME);
                String chattoken = keyChatroom.getString(KEY_CHATTOKEN);
                boolean online = keyChatroom.getBoolean(KEY_CHATONLINE);
                JSONArray jsonmembers = keyChatroom.optJSONArray(KEY_CHATMEMBER);
                if (jsonmembers != null) {
                    for (int i = 0; i < jsonmembers.length(); i++) {
                        members.add(jsonmembers.optInt(i));
                    }
                }

                chatroom = new WebSocketChatroom(chatname, chattoken, online, members);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
        return chatroom;
    }

    /**
     * Fetches missed messages for a new room from its last locally stored time, whatever kind of
     * room it is. The operator chat's token is stored before, as the fetch looks for it to ask for
     * opcalls too; any other room is added to the map and to an open chat fragment.
     */
    private void storeDataForCreatedChat(JSONObject message) {
        Log.d(LOG_TAG, "storeDataForCreatedChat");
        WebSocketChatroom socketChatroom = extractChatRoomFromMessage(message);
        if (socketChatroom != null) {
            ArrayList<Integer> chatMembers = socketChatroom.getChatMember();
            // Last stored message time of the room for the selected event; fetching from one more
            // skips what is already stored.
            long lastTimeStamp = ChatDBHelper.getLastMessageTime(DorvarioQuizApplication.getAppContext(), SettingsPreference.getSelectedEvent(), socketChatroom.getChatToken());

            if(chatMembers != null && chatMembers.size() <= 2 && chatMembers.contains(OPERATOR_ID)){
                SettingsPreference.storeOperatorChatToken(socketChatroom.getChatToken());
                requestMissedMessages(lastTimeStamp + 1, socketChatroom.getChatToken());
                return;
            }
            requestMissedMessages(lastTimeStamp + 1, socketChatroom.getChatToken());

            //Set back new data to the memory
            teamchat_mapping.put(socketChatroom.getChatToken(), socketChatroom);

            if (FragmentsUtil.getCurrentFragmentEnum().equals(FragmentEnum.CHAT)) {
                FragmentsUtil.getChatFragment().addChatRoom(socketChatroom);

                // The room was put in the map just before, so without an earlier entry in the
                // state map the flag is compared with itself and no notice is written.
                chatStatusUpdate(socketChatroom, FragmentsUtil.getChatFragment());
            } else {
                Log.d(LOG_TAG, "caseChatCreate: Current fragment is not chat");
            }
        }
    }

    /**
     * Writes each entry of the message array as an unseen chat row. Entries from the own team get
     * sender -1; an entry whose message token already exists replaces that row only when it is the
     * own message, so a server copy of an own message updates the local copy and other repeats are
     * skipped.
     */
    private void storeChatMessageInDataBase(JSONObject message) {
        // Without event data nothing is stored and the screen is not refreshed either.
        if (EventPreference.INSTANCE.getEventResponse() == null) {
            return;
        }
        SQLiteDatabase chatDB = null;
        ChatDBHelper chatDBHelper = null;
        try {
            ContentValues chatRecord = new ContentValues();
            DorvarioCoreActivity activity = DorvarioQuizApplication.getCurrentActivity();
            chatDBHelper = new ChatDBHelper(activity);
            chatDB = chatDBHelper.getWritableDatabase();
            JSONArray messages = message.getJSONArray(KEY_MESSAGE);
            int messageLength = messages.length();
            Log.d(LOG_TAG,"Number of messages to store: "+messageLength);
            for (int i = 0; i < messageLength; i++) {

                String msgText = ((JSONObject) messages.get(i)).getString(KEY_TEXT);
                String chatToken = ((JSONObject) messages.get(i)).getString(KEY_CHATTOKEN);
                String messageToken = ((JSONObject) messages.get(i)).getString(KEY_MESSAGETOKEN);
                // Local receive time; the server time goes into a separate column below.
                long timeStamp = System.currentTimeMillis();

                chatRecord.put("message", msgText);
                chatRecord.put("chattoken", chatToken);

                chatRecord.put("seen", 0);

                chatRecord.put("seenasopcall", 0);
                chatRecord.put("isopcall", 0);
                chatRecord.put("time", timeStamp);
                chatRecord.put("messagetoken", messageToken);

                chatRecord.put("event", Integer.parseInt(EventPreference.INSTANCE.getEventResponse().getEventId()));

                final int myTeamId = myTeam != null ? myTeam.getId() : -1;
                int teamId = ((JSONObject) messages.get(i)).getInt(KEY_FROM);

                // -1 marks the own team's messages.
                if (teamId == myTeamId) {
                    teamId = -1;
                }
                chatRecord.put("sender", teamId);
                // Server time, unlike local time. The last one stored becomes the base for the
                // next "chat_all" request, so entries are assumed to come in time order. The
                // local copy of an own message, with time 0, leaves that base as it is.
                long timeStamp_server = ((JSONObject) messages.get(i)).getLong(KEY_TIME);
                chatRecord.put("timeserver", timeStamp_server);


                if (timeStamp_server > 0) {
                    SettingsPreference.storeLastMessageTime(timeStamp_server);
                }


                Cursor entryWithMessageToken = chatDBHelper.getEntryWithMessageToken(chatDB, messageToken);

                if (entryWithMessageToken.getCount() > 0) {

                    if (teamId == -1) {
                        chatRecord.put("sender", -1);
                        chatDB.update(ChatDBHelper.getDBName(), chatRecord, "messagetoken=?", new String[]{messageToken});
                    }
                } else {
                    chatDB.insert(ChatDBHelper.getDBName(), null, chatRecord);
                }

                entryWithMessageToken.close();

                chatRecord.clear();
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        } finally {
            if (chatDB != null) {
                chatDB.close();
            }
            if (chatDBHelper != null) {
                chatDBHelper.close();
            }
        }
        // Runs after the database is closed, also when an entry failed to parse.
        updateChatAndOPFragments(message);
    }

    /**
     * Stores each operator call in the operator room as an opcall row with sender 0 and the
     * selected event, skipping calls whose text and server time already exist.
     */
    private void storeOperatorCallMessageInDataBase(JSONObject message) {
        SQLiteDatabase chatDB = null;
        ChatDBHelper chatDBHelper = null;

        try {
            ContentValues chatRecord = new ContentValues();

            DorvarioCoreActivity activity = DorvarioQuizApplication.getCurrentActivity();
            chatDBHelper = new ChatDBHelper(activity);

            chatDB = chatDBHelper.getWritableDatabase();

            JSONArray opcalls = message.getJSONArray(KEY_MESSAGE);

            int arrayLength = opcalls.length();

            for (int i = 0; i < arrayLength; i++) {
                String msgText = ((JSONObject) opcalls.get(i)).getString(KEY_TEXT);
                String msgChecksum = ((JSONObject) opcalls.get(i)).getString(KEY_CHECKSUM);
                long timeStamp_server = ((JSONObject) opcalls.get(i)).getLong(KEY_TIME);
                long timeStamp_local = System.currentTimeMillis();

                // Updated per entry before the duplicate check, so after the loop it holds the
                // last entry's time even if that call was already stored.
                SettingsPreference.storeLastOpcallTime(timeStamp_server);

                chatRecord.put("message", msgText);
                chatRecord.put("checksum", msgChecksum);
                String operatorChat = SettingsPreference.getOperatorChatToken();
                chatRecord.put("chattoken", operatorChat);
                chatRecord.put("seen", 0);

                chatRecord.put("seenasopcall", 0);
                chatRecord.put("isopcall", 1);
                chatRecord.put("time", timeStamp_local);
                chatRecord.put("timeserver", timeStamp_server);

                chatRecord.put("sender", 0);
                chatRecord.put("event", SettingsPreference.getSelectedEvent());

                Cursor entry = chatDBHelper.getOpCallWithServerTimeAndMessage(chatDB, msgText, String.valueOf(timeStamp_server));

                if (entry.getCount() <= 0) {
                    chatDB.insert(ChatDBHelper.getDBName(), null, chatRecord);
                }

                entry.close();

                chatRecord.clear();
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        } finally {
            if (chatDB != null) {
                chatDB.close();
            }

            if (chatDBHelper != null) {
                chatDBHelper.close();
            }
        }
    }

    /**
     * Checks only the first call: its text's MD5 must match its checksum. A mismatch counts
     * against the call's server time and returns false until the count reaches
     * Constants.MAX_RETRY_FAILED_TRANSFER; then the call is accepted and its count dropped. With a
     * limit of 3, the first two corrupt copies return false and the third returns true.
     */
    private boolean isTransmittedCorrectly(JSONObject message) {
        try {
            JSONArray opcalls = message.getJSONArray(KEY_MESSAGE);
            int arrayLength = opcalls.length();
            boolean isWellTransmitted = true;
            // An empty array skips the check and counts as correct.
            if (arrayLength > 0) {
                String msgText = ((JSONObject) opcalls.get(0)).getString(KEY_TEXT);
                String msgChecksum = ((JSONObject) opcalls.get(0)).getString(KEY_CHECKSUM);
                Long timeStamp_server = ((JSONObject) opcalls.get(0)).getLong(KEY_TIME);

                if (!StringHelper.getMD5EncryptedString(msgText).equals(msgChecksum)) {
                    isWellTransmitted = false;

                    Integer transmissionCount = 1;
                    if (!brokenTransfer_mapping.containsKey(timeStamp_server)) {
                        brokenTransfer_mapping.put(timeStamp_server, transmissionCount);
                    } else {
                        transmissionCount = brokenTransfer_mapping.get(timeStamp_server) + 1;
                        brokenTransfer_mapping.put(timeStamp_server, transmissionCount);
                    }

                    Log.i(LOG_TAG, "Number of retries to receive a non corrupt operatorcall: " + transmissionCount);

                    if (transmissionCount >= Constants.MAX_RETRY_FAILED_TRANSFER) {
                        isWellTransmitted = true;
                        brokenTransfer_mapping.remove(timeStamp_server);
                    }
                } else {
                    // A good copy drops any earlier count for the same time.
                    if (brokenTransfer_mapping.containsKey(timeStamp_server)) {
                        brokenTransfer_mapping.remove(timeStamp_server);
                    }
                }
            }
            return isWellTransmitted;
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
        // A parse failure also counts as correct, so the caller goes on to store the message.
        return true;
    }

    /**
     * Requests operator calls from the corrupt call's own server time, not one more as the
     * catch-up requests do.
     */
    private void requestForNewOpcall(JSONObject message) {
        try {
            JSONArray opcalls = message.getJSONArray(KEY_MESSAGE);
            if (opcalls.length() > 0) {
                Long timeStamp_server = ((JSONObject) opcalls.get(0)).getLong(KEY_TIME);
                sendAllOpcallMessage(timeStamp_server);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Handles only the chat_room_exists error, whose data names the existing room; other errors, a
     * null message or a parse failure leave the token empty and do nothing.
     */
    private void checkErrorMessage(JSONObject message) {
        String chatToken = "";
        if (message != null) {
            try {
                String key = message.getString("key");
                if (key.equalsIgnoreCase(ChatSlave.KEY_ERROR_CHAT_ROOM_EXISTS)) {
                    JSONObject data = message.getJSONObject("data");
                    chatToken = data.getString("token");
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }

            if (chatToken.length() > 0) {

                if (FragmentsUtil.getCurrentFragmentEnum().equals(FragmentEnum.CHAT) && FragmentsUtil.getChatFragment() != null) {
                    FragmentsUtil.getChatFragment().deleteChatRoom(chatToken);
                } else {
                    Log.d(LOG_TAG, "checkErrorMessage: Current fragment is not chat");
                }
                // Also removes the room from the map and deletes its messages; on the chat screen
                // the room is then removed from the screen a second time.
                deleteChatRoom(chatToken);
            }
        }
    }
}
