package com.dorvario.espotoquiz.websockets;

import android.util.Log;

import com.dorvario.core.utils.StringHelper;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.websocket.AbstractWebSocketSlave;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.model.SocketMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Slave which uses the socket connection to send and receive JSON parsed messages.
 *
 */
public class SocketSlave extends AbstractWebSocketSlave {

    private static final String LOG_TAG = SocketSlave.class.getSimpleName();


    public static final String KEY_CHANNEL = "channel";
    public static final String CHANNEL_EVENT = "event";
    public static final String CHANNEL_QUIZZIE = "quizzie";
    public static final String CHANNEL_OPERATOR = "operator";
    public static final String CHANNEL_HIGHSCORE = "highscore";
    public static final String CHANNEL_SOLUTION = "solution";
    public static final String CHANNEL_STATISTIC = "statistic";
    public static final String CHANNEL_TEAM = "team";
    public static final String CHANNEL_SYSTEM = "system";

    public static final String KEY_ACTION = "action";
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_UNREGISTER = "unregister";
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_GET = "get";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_NOTIFY = "notify";
    public static final String ACTION_REFRESH = "refresh";
    public static final String ACTION_RESET = "reset";
    public static final String ACTION_GET_MY_TEAM = "getmyteam";

    public static final String KEY_ID = "id";
    public static final String KEY_PARAM = "param";
    private static final String PARAM_ERROR = "error";
    public static final String KEY_SYSTEM = "system";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_DELETE = "delete";
    public static final String KEY_KEY = "key";


    private boolean isLoggedIn = false;

    protected SocketSlave(String uri) {
        sender = new SocketClient(uri);

        sender.registerSocketMessageListener(this);
        sender.registerSocketConnectionListener(this);
        sender.registerSocketRestartListener(this);
    }

    @Override
    public void onTextMessage(JSONObject message) {
        // Only messages that carry a channel key are handed to the listeners; the list is walked
        // under wsMessageMutex so that it is not changed while being iterated.
        if (message.has(SocketSlave.KEY_CHANNEL)) {
            synchronized (wsMessageMutex) {
                for (IOnSocketMessage listener : wsMessageListener) {
                    listener.onTextMessage(message);
                }
            }
        } else if (message.has(SocketSlave.KEY_SYSTEM)) {
			Log.e(LOG_TAG, "WS Error: " + message);
            try {
                if (message.getString(SocketSlave.KEY_SYSTEM).equals(SocketSlave.PARAM_ERROR)) {
                    // getJSONObject throws JSONException when the message key is missing or is not
                    // an object; the catch below logs it and the message is dropped.
                    JSONObject messageSystem = message.getJSONObject(SocketSlave.KEY_MESSAGE);
                    if (messageSystem.has(KEY_KEY)) {
                        if (messageSystem.getString(KEY_KEY).equals("token_invalid")) {
                            // Like the channel branch above, this loop holds wsMessageMutex.
                            synchronized (wsMessageMutex) {
                                for (IOnSocketMessage listener : wsMessageListener) {
                                    listener.onTextMessage(message);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    /**
     * The restart of the socket connection means that we have to unregister this
     * class as listener of the {@link SocketClient}, create a new
     * {@link SocketClient} with the new uri and start it again and register this
     * class as listener of that new {@link SocketClient}.
     */
    @Override
    public void onRestartSocketConnection(String uri) {
        // The old client is detached before it is replaced, so it no longer calls back into this
        // slave; the new client then gets the same three registrations as in the constructor.
        sender.unregisterSocketMessageListener(this);
        sender.unregisterWebSocketConnectionListener(this);
        sender.registerSocketRestartListener(null);
        sender = new SocketClient(uri);
        sender.registerSocketMessageListener(this);
        sender.registerSocketConnectionListener(this);
        sender.registerSocketRestartListener(this);
    }

    /**
     * After the connection has been opened the app needs to log in into several channel that it wants updates from.
     * This is done by sending a REGISTER Json object on each channel
     */
    @Override
    protected void shouldDoOnOpen() {
        // The stored token and the selected event are read fresh on every open, so a reconnect
        // logs in with the current values.
        login(SettingsPreference.getToken(), SettingsPreference.getSelectedEvent());
    }

    @Override
    protected void doLogin(String token, int eventId) {
        // Channels are registered first, then the own team and the team list are requested; the
        // team channel is never registered here but is still unregistered on logout.
        loginToAllChannels();
        sendGetMyTeam();
        sendGetTeams();
    }

    @Override
    protected void doLogout(String token, int eventId) {
        logoutFromAllChannels(eventId);
    }

    /**
     * Reconnect is allowed if the user is logged in and does has an active event.
     */
    @Override
    public boolean allowReconnect() {
        // Both conditions must hold; a logged-in user without a stored event response gets no
        // reconnect.
        return SettingsPreference.isLoggedIn() && EventPreference.INSTANCE.getEventResponse() != null;
    }

    @Override
    public String getToken() {
        return SettingsPreference.getCurrentToken();
    }

    @Override
    public int getEventId() {
        return SettingsPreference.getSelectedEvent();
    }

    public void sendGetMyTeam() {
        sendJson(CHANNEL_TEAM, ACTION_GET_MY_TEAM);
    }

    public void sendGetEvent() {
        sendJson(CHANNEL_EVENT, ACTION_GET);
    }

    public void sendGetTeams() {
        sendJson(CHANNEL_TEAM, ACTION_GET);
    }

    public void sendGetHighscore() {
        sendJson(CHANNEL_HIGHSCORE, ACTION_GET);
    }

    public void sendGetHighScore(String teamId) {
        // A null id sends nothing at all rather than a request with no team.
        if (teamId != null) {
            JSONObject jsonToSend = getJSONToSend(CHANNEL_HIGHSCORE, ACTION_GET);

            try {
                JSONObject param = new JSONObject();
                param.put("team_id", teamId);
                jsonToSend.put(KEY_PARAM, param);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "", e);
            }

            send(jsonToSend);
        }

    }

    public void sendSolutionNotify(String eventWaypointId) {
        if (eventWaypointId != null) {
            JSONObject jsonToSend = getJSONToSend(CHANNEL_SOLUTION, ACTION_NOTIFY);

            try {
                JSONObject param = new JSONObject();
                param.put("eventwaypoint_id", eventWaypointId);
                jsonToSend.put(KEY_PARAM, param);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "", e);
            }

            send(jsonToSend);
        }

    }

    /**
     * Sends REGISTER JSON to each of the channel we want to get messages from.
     */
    private void loginToAllChannels() {
        loginToChannel(CHANNEL_EVENT);
        loginToChannel(CHANNEL_QUIZZIE);
        loginToChannel(CHANNEL_SOLUTION);
        loginToChannel(CHANNEL_HIGHSCORE);
    }

    /**
     * Sends a REGISTER JSON via WebSocket for the given channel.
     *
     * @param channel the channel to subscribe to.
     */
    private void loginToChannel(String channel) {
        sendJson(channel, ACTION_REGISTER);
    }


    /**
     * Sends UNREGISTER JSON to each of the channel we previously opened.
     *
     * @param eventId the event the channels were registered for.
     */
    private void logoutFromAllChannels(int eventId) {
        // The team channel is included here even though loginToAllChannels does not register it.
        logoutFromChannel(CHANNEL_EVENT, eventId);
        logoutFromChannel(CHANNEL_QUIZZIE, eventId);
        logoutFromChannel(CHANNEL_SOLUTION, eventId);
        logoutFromChannel(CHANNEL_HIGHSCORE, eventId);
        logoutFromChannel(CHANNEL_TEAM, eventId);
    }

    /**
     * Sends a UNREGISTER JSON via WebSocket for the given channel
     *
     * @param channel the channel to unsubscribe from.
     */
    private void logoutFromChannel(String channel, int eventId) {
        JSONObject jsonToSend = getJSONToSend(channel, SocketSlave.ACTION_UNREGISTER);
        try {
            // Only the unregister message carries the event id; register and get messages are
            // built without it.
            jsonToSend.put("event", eventId);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
        send(jsonToSend);
    }

    /**
     * Sends JSON object over WebSocket.
     *
     * @param channel the target channel.
     * @param action  the action that is tells the server what to do.
     */
    private void sendJson(String channel, String action) {
        JSONObject jsonToSend = getJSONToSend(channel, action);
        send(jsonToSend);
    }

    private JSONObject getJSONToSend(String channel, String action) {
        JSONObject jsonToSend = new JSONObject();
        // Every request gets a fresh 16-character random id under KEY_ID.
        String randomString = StringHelper.getRandomString(16);

        try {
            // The general fields are added first, so the channel, action, id and param keys below
            // replace any entries of the same name.
            jsonToSend = addGeneralDataNeededForEachRequest(jsonToSend);

            jsonToSend.put(KEY_CHANNEL, channel);
            jsonToSend.put(KEY_ACTION, action);
            jsonToSend.put(KEY_ID, randomString);
            // Param defaults to an empty string; callers that need parameters overwrite it with a
            // JSONObject.
            jsonToSend.put(KEY_PARAM, "");
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
        return jsonToSend;
    }

    /**
     * Sends given JSONObject via WebSocket.
     *
     * @param jsonToSend the JSONObject that we want to send
     */
    private void send(JSONObject jsonToSend) {

        super.sendPlainText(new SocketMessage(jsonToSend.toString()));
    }
}
