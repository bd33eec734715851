package com.dorvario.websocket.interfaces;

/**
 * Told by the socket client each time its connection has been opened.
 */
public interface IOnSocketConnection {
    /**
     * Runs again after every reconnect, so its work must bear repeating.
     */
    void onSocketOpen();
}
