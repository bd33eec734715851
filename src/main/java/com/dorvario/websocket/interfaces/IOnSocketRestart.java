package com.dorvario.websocket.interfaces;

/**
 * Asked by the socket client to replace it by a new client for the same uri, after it has given
 * up its connection.
 */
public interface IOnSocketRestart {
    /**
     * The uri is the address the given-up client used.
     */
    void onRestartSocketConnection(String uri);
}
