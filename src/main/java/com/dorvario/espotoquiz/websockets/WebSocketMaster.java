/*
 * Holds one shared instance that owns two socket connections: a SocketSlave for the quiz channels
 * and a ChatSlave for chat, both built in init from URIs read from app resources. Listener
 * registration, login, logout, disconnect, reconnect and queue counting fan out to both slaves.
 * Each send method goes to exactly one of them: quiz requests to SocketSlave, chat and operator
 * messages to ChatSlave. Every method checks its slave for null, so until init has created them
 * all calls do nothing and the queue counts return 0.
 */
package com.dorvario.espotoquiz.websockets;

import android.util.Log;

import com.dorvario.espotoquiz.DorvarioQuizApplication;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.websocket.AbstractWebSocketMaster;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.model.SocketMessage;

public class WebSocketMaster extends AbstractWebSocketMaster {
    private static final String LOG_TAG = WebSocketMaster.class.getSimpleName();


    /**
     * Static, so once set they stay set for the whole process and decide whether init does its
     * work.
     */
    private static String wsURI;
    private static String wsChatURI;
    private static WebSocketMaster instance;

    /**
     * Null until init runs; every method below guards against that.
     */
    private SocketSlave socketSlave;
    private ChatSlave chatSlave;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static WebSocketMaster getInstance() {
        if (instance == null) {
            instance = new WebSocketMaster();
        }
        return instance;
    }

    @Override
    protected void init() {
        // Runs only while either URI is still unset, so a repeated init neither builds new slaves
        // nor logs in again.
        if (wsURI == null || wsChatURI == null) {
            wsURI = DorvarioQuizApplication.getRes().getString(R.string.target_websocket_uri);
            wsChatURI = DorvarioQuizApplication.getRes().getString(R.string.target_websocket_chat_uri);
            Log.d(LOG_TAG, "init WebSocket: wsURI: " + wsURI + " \twsChatURI: " + wsChatURI);
            socketSlave = new SocketSlave(wsURI);
            chatSlave = new ChatSlave(wsChatURI);
            // The third argument is true only when EventPreference holds an event response.
            login(SettingsPreference.getToken(), SettingsPreference.getSelectedEvent(), EventPreference.INSTANCE.getEventResponse() != null);
        }
    }

    /**
     * A listener registered here receives messages from both the quiz and the chat connection.
     */
    @Override
    public void registerWebSocketMessageListener(IOnSocketMessage listener) {
        if (socketSlave != null) {
            socketSlave.registerSocketMessageListener(listener);
        }
        if (chatSlave != null) {
            chatSlave.registerSocketMessageListener(listener);
        }
    }

    @Override
    public void unregisterWebSocketMessageListener(IOnSocketMessage listener) {
        if (socketSlave != null) {
            socketSlave.unregisterSocketMessageListener(listener);
        }
        if (chatSlave != null) {
            chatSlave.unregisterSocketMessageListener(listener);
        }
    }

    /**
     * The eventId argument is not used; both slaves get the event currently selected in
     * SettingsPreference instead.
     */
    @Override
    protected void doLogin(String token, int eventId) {
        if (socketSlave != null) {
            socketSlave.login(token, SettingsPreference.getSelectedEvent());
        }
        if (chatSlave != null) {
            chatSlave.login(token, SettingsPreference.getSelectedEvent());
        }
    }

    /**
     * Passes the previous token and event id on, so SocketSlave sends its unregister messages for
     * the event it was registered to.
     */
    @Override
    protected void doLogout(String lastToken, int lastEventId) {
        if (socketSlave != null) {
            socketSlave.logout(lastToken, lastEventId);
        }
        if (chatSlave != null) {
            chatSlave.logout(lastToken, lastEventId);
        }
    }

    @Override
    public void disconnect() {
        if (socketSlave != null) {
            socketSlave.disconnect();
        }
        if (chatSlave != null) {
            chatSlave.disconnect();
        }
    }

    @Override
    public void doReconnect() {
        if (socketSlave != null) {
            socketSlave.reconnectSocket();
        }
        if (chatSlave != null) {
            chatSlave.reconnectSocket();
        }
    }

    /**
     * Adds both queue lengths, counting a missing slave as 0; for example 3 queued quiz messages
     * and 2 chat messages give 5.
     */
    @Override
    public int getTotalMessageCountInQueue() {
        Log.d(LOG_TAG, "----web: " + getMessageCountInQueue() + " \t chat: " + getChatMessageCountInQueue());
        return getMessageCountInQueue() + getChatMessageCountInQueue();
    }

    public int getMessageCountInQueue() {
        if (socketSlave != null) {
            return socketSlave.getMessageCountInQueue();
        }
        return 0;
    }

    public int getChatMessageCountInQueue() {
        if (chatSlave != null) {
            return chatSlave.getMessageCountInQueue();
        }
        return 0;
    }

    public void sendGetMyTeam() {
        if (socketSlave != null) {
            socketSlave.sendGetMyTeam();
        }
    }

    public void sendGetEvent() {
        if (socketSlave != null) {
            socketSlave.sendGetEvent();
        }
    }

    public void sendGetTeams() {
        if (socketSlave != null) {
            socketSlave.sendGetTeams();
        }
    }

    public void sendGetHighscore() {
        if (socketSlave != null) {
            socketSlave.sendGetHighscore();
        }
    }

    /**
     * SocketSlave sends nothing when teamId is null.
     */
    public void sendGetHighScore(String teamId) {
        if (socketSlave != null) {
            socketSlave.sendGetHighScore(teamId);
        }
    }

    public void sendSolutionNotify(String eventWaypointId) {
        if (socketSlave != null) {
            socketSlave.sendSolutionNotify(eventWaypointId);
        }
    }

    public void sendOPMessageText(SocketMessage socketMessage) {
        if (chatSlave != null) {
            chatSlave.sendOPMessageText(socketMessage);
        }
    }

    public void sendOPMessageReceived(String checksum) {
        if (chatSlave != null) {
            chatSlave.sendOPMessageReceived(checksum);
        }
    }

    public void sendMessageText(SocketMessage socketMessage, String chatToken) {
        if (chatSlave != null) {
            chatSlave.sendMessageText(socketMessage, chatToken);
        }
    }

    public void createChatRoom(String chatRoomName, Integer[] teamIdsAsIntegers) {
        if (chatSlave != null) {
            chatSlave.createChatRoom(chatRoomName, teamIdsAsIntegers);
        }
    }

    public void leaveChatRoom(String chatToken) {
        if (chatSlave != null) {
            chatSlave.leaveChatRoom(chatToken);
        }
    }

    public void chatRoomChanged(String chatToken, Integer[] teamIds) {
        if (chatSlave != null) {
            chatSlave.chatChanged(chatToken, teamIds);
        }
    }

    public void sendOnlineMessage(boolean online, boolean opChat) {
        if (chatSlave != null) {
            chatSlave.sendOnlineMessage(online, opChat);
        }
    }

    /**
     * Unlike the other chat methods, this also requires the chat connection to be open; otherwise
     * the message is dropped here.
     */
    public void sendAllOpcallMessage(long opcallId) {
        if (chatSlave != null && chatSlave.isConnected()) {
            chatSlave.sendAllOpcallMessage(opcallId);
        }
    }

    /**
     * Resets only the team and chat state held by the chat slave; the quiz connection is left
     * unchanged.
     */
    public void clearMapping() {
        if (chatSlave != null) {
            chatSlave.resetTeams();
            chatSlave.resetChat();
        }
    }


}
