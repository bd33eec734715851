package com.dorvario.websocket;

import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.model.WebSocketTeam;

/**
 * Holds the app's socket slaves (made in init) and the login state they share: who is logged in
 * for which event, and the own team.
 */
public abstract class AbstractWebSocketMaster {

    /**
     * Volatile so isLoggedIn() sees the latest value from any thread. Only login and logout set
     * it.
     */
    private volatile boolean isLoggedIn = false;
    /**
     * The credentials of the last login, which the logout hands on.
     */
    private String lastToken;
    private int lastEventId;
    private WebSocketTeam myTeam;

    /**
     * Makes the slaves at once, so a listener registered before the first login is kept.
     */
    protected AbstractWebSocketMaster() {
        init();
    }

    /**
     * Makes the slaves; called on construction and at every login, so it must do its work only once.
     */
    protected abstract void init();

    public abstract void registerWebSocketMessageListener(IOnSocketMessage listener);

    public abstract void unregisterWebSocketMessageListener(IOnSocketMessage listener);

    protected abstract void doLogin(String token, int eventId);

    protected abstract void doLogout(String lastToken, int lastEventId);

    public abstract void disconnect();

    public abstract void doReconnect();

    public abstract int getTotalMessageCountInQueue();

    /**
     * Runs init first. Without a token, an event or the event's data there is nothing to log in
     * to, and nothing else happens.
     *
     * @param hasEventData whether the event's data is stored.
     */
    public void login(String token, int eventId, boolean hasEventData) {
        init();
        // An event id of 0 counts as no event. On this early return the login state and the stored
        // credentials stay as they were, so an earlier login remains in force.
        if (token == null || token.isEmpty() || eventId == 0 || !hasEventData) {
            return;
        }
        lastToken = token;
        lastEventId = eventId;
        isLoggedIn = true;
        doLogin(token, eventId);
    }

    /**
     * Logs out with the token and event of the last login, the ones the slaves logged in with;
     * does nothing when not logged in.
     */
    public void logout(String token, int eventId) {
        if (!isLoggedIn) {
            return;
        }
        // Cleared before doLogout, so a second logout returns at once.
        isLoggedIn = false;
        doLogout(lastToken, lastEventId);
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void reconnect() {
        doReconnect();
    }

    /**
     * Null until the server has told the own team.
     */
    public WebSocketTeam getMyTeam() {
        return myTeam;
    }

    public void setMyTeam(WebSocketTeam myTeam) {
        this.myTeam = myTeam;
    }
}
