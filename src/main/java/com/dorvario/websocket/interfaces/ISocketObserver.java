package com.dorvario.websocket.interfaces;

/**
 * Something that hands socket messages on to registered listeners.
 */
public interface ISocketObserver {
    /**
     * Implementations in this package ignore null and duplicate listeners.
     */
    void registerSocketMessageListener(IOnSocketMessage listener);

    void unregisterSocketMessageListener(IOnSocketMessage listener);
}
