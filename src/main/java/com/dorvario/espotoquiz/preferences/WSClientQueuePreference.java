/*
 * Persists a queue of outgoing websocket messages as one JSON entry per message. The superclass's
 * cachedPrefs map links each queue id to its storage key and is saved alongside the entries. init
 * rebuilds the message list from that map and caches it in activeResponse; every save or removal
 * clears that cache. Callers read the first message by the message ordering, and removeFirstItem
 * deletes it. init and save hold both the object lock and mutex.
 */
package com.dorvario.espotoquiz.preferences;

import android.content.Context;

import com.dorvario.websocket.model.SocketMessage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class WSClientQueuePreference extends AbstractListPreferences {
    private static final String LOG_TAG = WSClientQueuePreference.class.getSimpleName();

    protected static String PREFS_NAME = "ws_clientqueue";
    protected static String PREFS_KEYS = "ws_clientqueuekeys";
    protected static String ACTIVE_PREFS_NAME = "active_ws_ClientQueueItem";
    private final static String TIMESTAMP_LAST_Client_Queue_UPDATE = "timestamp_last_ws_clientqueue_update";
    protected static int INVALID_ID = -1;

    /**
     * Cached message list; null forces init to rebuild it from storage.
     */
    private ArrayList<SocketMessage> activeResponse;
    private static WSClientQueuePreference instance = null;
    private final Object mutex = new Object();

    public static WSClientQueuePreference getInstance() {
        if (instance == null) {
            instance = new WSClientQueuePreference();
        }
        return instance;
    }

    @Override
    public String getPrefsName() {
        return PREFS_NAME;
    }

    @Override
    public String getPrefsActiveName() {
        return ACTIVE_PREFS_NAME;
    }

    @Override
    public String getPrefsKeys() {
        return PREFS_KEYS;
    }

    /**
     * Reloads the id-to-key map, then deserializes each stored entry with Gson, skipping null
     * entries and those whose text form is empty. When the store or the map is empty, an empty
     * list is returned without being cached.
     */
    public synchronized ArrayList<SocketMessage> init(Context context) {
        ArrayList<SocketMessage> list = new ArrayList<SocketMessage>();
        synchronized (mutex) {
            PreferenceStorage pref = this.getPref(context);
            initHashMap(pref, context);
            if (pref == null || cachedPrefs.size() <= 0) {
                return list;
            }
            Gson gson = new Gson();
            for (Map.Entry<String, String> pair : cachedPrefs.entrySet()) {
                SocketMessage item = gson.fromJson(pref.readValue(pair.getValue(), null), SocketMessage.class);
                if (item != null && !item.toString().equals("")) {
                    list.add(item);
                }
            }
            this.activeResponse = list;
        }
        return list;
    }

    public synchronized SocketMessage getFirstItem(Context context) {
        ArrayList<SocketMessage> list = this.get(context);
        if (list == null || list.size() <= 0) {
            return null;
        }
        // Sorts the cached list in place by SocketMessage's own ordering and returns its head.
        Collections.sort(list);
        return list.get(0);
    }

    /**
     * Returns 0 for an empty queue, so the first saved message gets id 1; null entries are
     * skipped.
     */
    public synchronized int getHighestId(Context context) {
        ArrayList<SocketMessage> list = this.get(context);
        int maxId = 0;
        if (list == null || list.size() <= 0) {
            return maxId;
        }
        for (SocketMessage wSClientQueueItem : list) {
            if (wSClientQueueItem == null || wSClientQueueItem.getQueueId() <= maxId) {
                continue;
            }
            maxId = wSClientQueueItem.getQueueId();
        }
        return maxId;
    }

    public synchronized ArrayList<SocketMessage> get(Context context) {
        return this.activeResponse != null ? this.activeResponse : this.init(context);
    }

    public synchronized int getSize(Context context) {
        ArrayList<SocketMessage> list = this.get(context);
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * Messages without text are rejected with INVALID_ID. Example: queued ids 2 and 5 give the new
     * id 6, stored under "active_ws_ClientQueueItem_6", with map entry "6" pointing to that key.
     */
    public synchronized Integer save(SocketMessage data, Context context) {
        if (data == null || data.getMessage() == null) {
            return INVALID_ID;
        }
        synchronized (mutex) {
            Integer newId = this.getHighestId(context) + 1;

            data.setQueueId(newId);

            String prefId = this.getPrefsActiveName() + "_" + newId;
            cachedPrefs.put(newId.toString(), prefId);

            Gson gson = new Gson();
            getPref(context).write(prefId, gson.toJson(data));
            // Persists the updated id map after the entry, then drops the cache so the next read
            // includes the new message.
            saveHashMap(context);

            this.activeResponse = null;
            setCurrentTimeMillisForUpdate(context, System.currentTimeMillis());
            return newId;
        }
    }

    public boolean isEmpty(Context context) {
        return this.get(context) == null || this.get(context).isEmpty();
    }

    public void setCurrentTimeMillisForUpdate(Context context, long ts) {
        getPref(context).write(TIMESTAMP_LAST_Client_Queue_UPDATE, ts);
    }

    @Override
    public synchronized void clear(Context context) {
        super.clear(context);
        this.activeResponse = null;
        // Also resets the update timestamp to 0.
        setCurrentTimeMillisForUpdate(context, 0);
    }

    public synchronized void clear(Context context, Integer id) {
        // Only ids of 0 or above are removed, so passing INVALID_ID does nothing.
        if (id > INVALID_ID) {
            super.clear(context, String.valueOf(id), getPrefsActiveName() + "_" + id);
            this.activeResponse = null;
        }
    }

    /**
     * Takes the head after sorting and removes it by its queue id; does nothing when the queue is
     * empty.
     */
    public synchronized void removeFirstItem(Context context) {
        SocketMessage item = this.getFirstItem(context);
        if (item == null) {
            return;
        }
        this.clear(context, item.getQueueId());
    }
}
