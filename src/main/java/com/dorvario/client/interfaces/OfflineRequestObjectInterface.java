package com.dorvario.client.interfaces;

import java.util.Map;

/**
 * A request stored in the offline queue.
 */
public interface OfflineRequestObjectInterface {

    String getRequestName();

    Map<String, String> getParameters();
}
