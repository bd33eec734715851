package com.dorvario.websocket;

import com.dorvario.websocket.interfaces.IOnSocketConnection;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.interfaces.IOnSocketRestart;
import com.dorvario.websocket.interfaces.ISocketObserver;
import com.dorvario.websocket.model.SocketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One kind of socket traffic on top of a socket client (the sender, which subclasses create and
 * register this slave on): builds the requests, which carry the login data, and passes received
 * messages on to its own listeners.
 */
public abstract class AbstractWebSocketSlave implements IOnSocketMessage, IOnSocketConnection, IOnSocketRestart, ISocketObserver {

    private static final String KEY_TOKEN = "token";
    private static final String KEY_EVENT = "event";

    /**
     * Must be set before any of the methods below that pass their work on to the sender.
     */
    protected AbstractSocketClient sender;
    /**
     * Changed and walked only while holding wsMessageMutex.
     */
    protected List<IOnSocketMessage> wsMessageListener = new ArrayList<>();
    protected final Object wsMessageMutex = new Object();

    /**
     * Used by the next addGeneralDataNeededForEachRequest instead of getToken() and getEventId(),
     * then reset (null and 0), e.g. to send a logout with the credentials of the login.
     */
    protected String TOKEN_TO_USE_ONCE = null;
    protected int EVENT_ID_TO_USE_ONCE = 0;

    public abstract String getToken();

    public abstract int getEventId();

    protected abstract void doLogin(String token, int eventId);

    protected abstract void doLogout(String token, int eventId);

    /**
     * Whether the connection may be opened again; every reconnect asks first.
     */
    public boolean allowReconnect() {
        return true;
    }

    /**
     * With an open connection this logs in at once. Otherwise it opens the connection, and the
     * login is left to shouldDoOnOpen.
     */
    public void login(String token, int eventId) {
        // When not connected and allowReconnect refuses, nothing happens and no login follows.
        if (isConnected()) {
            doLogin(token, eventId);
        } else {
            reconnectSocket();
        }
    }

    public void logout(String token, int eventId) {
        doLogout(token, eventId);
    }

    /**
     * Called each time the connection has been opened, on the socket's thread.
     */
    protected void shouldDoOnOpen() {
    }

    @Override
    public void onSocketOpen() {
        shouldDoOnOpen();
    }

    /**
     * Adds the token and the event id, which the server reads from every request, to the given
     * JSON and returns it.
     */
    protected JSONObject addGeneralDataNeededForEachRequest(JSONObject json) throws JSONException {
        // An EVENT_ID_TO_USE_ONCE of 0 means unset, so event 0 can never be forced this way.
        String token = TOKEN_TO_USE_ONCE != null ? TOKEN_TO_USE_ONCE : getToken();
        int eventId = EVENT_ID_TO_USE_ONCE != 0 ? EVENT_ID_TO_USE_ONCE : getEventId();
        // Both are cleared on every call, even when only one was set, so a one-time value never
        // reaches a second request.
        TOKEN_TO_USE_ONCE = null;
        EVENT_ID_TO_USE_ONCE = 0;

        // The given object is changed in place and returned as the same instance. With a null
        // token, org.json removes the key instead of sending null.
        json.put(KEY_TOKEN, token);
        json.put(KEY_EVENT, eventId);
        return json;
    }

    protected void sendPlainText(SocketMessage message) {
        sender.sendMessage(message);
    }

    protected void addMessageToQueueIfNotDouble(SocketMessage message) {
        sender.addMessageToQueueIfNotDouble(message);
    }

    @Override
    public void registerSocketMessageListener(IOnSocketMessage listener) {
        synchronized (wsMessageMutex) {
            // Null and an already registered listener are ignored, so each listener is in the list
            // at most once.
            if (listener != null && !wsMessageListener.contains(listener)) {
                wsMessageListener.add(listener);
            }
        }
    }

    @Override
    public void unregisterSocketMessageListener(IOnSocketMessage listener) {
        synchronized (wsMessageMutex) {
            // Removing a listener that was never registered does nothing.
            wsMessageListener.remove(listener);
        }
    }

    public boolean isConnected() {
        return sender.isConnected.get();
    }

    public int getMessageCountInQueue() {
        return sender.count();
    }

    public void disconnect() {
        sender.disconnect();
    }

    public void reconnectSocket() {
        if (allowReconnect()) {
            // When allowReconnect says no, the call is dropped without any sign.
            sender.reconnectSocket();
        }
    }
}
