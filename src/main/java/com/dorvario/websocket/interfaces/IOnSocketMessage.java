package com.dorvario.websocket.interfaces;

import org.json.JSONObject;

/**
 * Receives every text message of a socket, parsed as JSON.
 */
public interface IOnSocketMessage {
    /**
     * Gets the parsed object; raw text never reaches implementations.
     */
    void onTextMessage(JSONObject message);
}
