package com.dorvario.websocket.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One outgoing socket message: the text to send and how the client queues it. Stored with Gson as
 * plain fields, so it has no other state.
 */
public class SocketMessage implements Comparable<SocketMessage> {

    private static final String KEY_ID = "id";

    private String message;
    private boolean needEventConnection;
    private boolean hasPriority;
    /**
     * Position in a stored queue, given when the message is saved; 0 until then.
     */
    private int queueId;

    /**
     * A message that needs the event connection and has no priority.
     */
    public SocketMessage(String message) {
        this(message, true);
    }

    public SocketMessage(String message, boolean needEventConnection) {
        this(message, needEventConnection, false);
    }

    public SocketMessage(String message, boolean needEventConnection, boolean hasPriority) {
        this.message = message;
        this.needEventConnection = needEventConnection;
        this.hasPriority = hasPriority;
    }

    public String getMessage() {
        return message;
    }

    public boolean needEventConnection() {
        return needEventConnection;
    }

    public boolean hasPriority() {
        return hasPriority;
    }

    /**
     * The "id" of the JSON payload, which the server sends back in its confirm. Null when the
     * payload is no JSON object or has no id.
     */
    public String getId() {
        if (message == null) {
            return null;
        }
        try {
            // A missing id gives the null fallback. An id that is not a string, such as a number,
            // comes back as its text. A payload that is a JSON array throws here and so yields
            // null.
            return new JSONObject(message).optString(KEY_ID, null);
        } catch (JSONException e) {
            return null;
        }
    }

    public int getQueueId() {
        return queueId;
    }

    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }

    /**
     * Oldest first: ascending queue id.
     */
    @Override
    public int compareTo(SocketMessage other) {
        // Messages with the same queue id compare as equal. This includes all unsaved ones at 0,
        // which also sort before every saved message.
        return Integer.compare(queueId, other.queueId);
    }

    /**
     * The payload; "" when there is none.
     */
    @Override
    public String toString() {
        return message == null ? "" : message;
    }
}
