/*
 * Sends WebSocket messages with delivery confirmation. Priority messages go to an in-memory queue
 * and are removed once sent. Other messages are stored through WSClientQueuePreference and sent
 * from its head, which is removed only when the server returns a confirm with that message's id,
 * or a json_invalid error. An incoming message with an id gets a confirm reply passed to
 * sendMessage and is handed to the listeners. run loops while either queue has items and sleeps
 * longer after each pass that sends nothing. After the wait passes 10000 ms it sends an alive
 * message, and on the following pass it disconnects and asks wsRestartConnectionListener to
 * restart the connection.
 */
package com.dorvario.espotoquiz.websockets;

import android.content.Context;
import android.util.Log;

import com.dorvario.espotoquiz.Constants;
import com.dorvario.espotoquiz.DorvarioQuizApplication;
import com.dorvario.espotoquiz.preferences.WSClientQueuePreference;
import com.dorvario.websocket.AbstractSocketClient;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.model.SocketMessage;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient extends AbstractSocketClient {
    private static final String LOG_TAG = SocketClient.class.getSimpleName();

    private static final String PARAM_ERROR = "error";
    private static final String PARAM_CONFIRM = "confirm";
    private static final String KEY_SYSTEM = "system";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_ID = "id";

    private Context context;
    private Queue<SocketMessage> confirmMessagesQueue = new ConcurrentLinkedQueue<>();
    /**
     * True from the first send of the stored head until its confirm or json_invalid error arrives.
     */
    private AtomicBoolean lastMessageNeedsConfirmation = new AtomicBoolean(false);

    /**
     * Also the sleep length in milliseconds for each loop pass.
     */
    private int waitingForMessageConfirmationTime;
    /**
     * Set after the alive message is sent; the next pass then restarts the connection.
     */
    private boolean needsAliveMessage = false;


    public SocketClient(String wsURI) {
        super(wsURI);
        context = DorvarioQuizApplication.getCurrentActivity().getApplicationContext();
        WSClientQueuePreference.getInstance().init(context);
    }

    @Override
    public void addMessageToQueueIfNotDouble(SocketMessage msg) {
        // A message is dropped if its text already waits in either the priority queue or the
        // stored queue.
        for(SocketMessage itemFromQueue : confirmMessagesQueue) {
            if(msg.getMessage().equals(itemFromQueue.getMessage())) {
                return;
            }
        }
        for(SocketMessage itemFromLocal : WSClientQueuePreference.getInstance().get(context)) {
            if(msg.getMessage().equals(itemFromLocal.getMessage())) {
                return;
            }
        }
        sendMessage(msg);
    }

    @Override
    public int count() {
        // Counts only stored messages; priority messages waiting in memory are not included.
        return WSClientQueuePreference.getInstance().getSize(context);
    }

    @Override
    protected void sendMessage(SocketMessage message) {
        synchronized(messageQueueMutex) {
            if(messageCriteria(message)) {
                confirmMessagesQueue.offer(message);
            } else {
                WSClientQueuePreference.getInstance().save(message, context);
            }
            reconnectSocket();
        }
    }

    @Override
    protected SocketMessage getAndRemoveMessage(SocketMessage message) {
        // Stored messages are not removed here; they leave the store only through removeFirstItem
        // in onTextMessageLoopThrough.
        return messageCriteria(message)
            ? confirmMessagesQueue.poll()
            : null;
    }

    @Override
    protected boolean messageCriteria(SocketMessage socketMessage) {
        return socketMessage.hasPriority();
    }

    @Override
    protected void onTextMessageLoopThrough(JSONObject message) {
        if(message.has(KEY_SYSTEM)) {
            try {
                String system = message.getString(KEY_SYSTEM);

                if(system.equals(PARAM_ERROR)) {
                    JSONObject msgObject = message.getJSONObject(KEY_MESSAGE);

                    // An error message with no key is neither handled nor passed on.
                    if(msgObject.has("key")) {
                        if(msgObject.getString("key").equals("json_invalid")) {
                            Log.e(LOG_TAG, "json_invalid, remove first item: " + message);
                            // Dropping the rejected head stops the loop from resending it, and
                            // clearing the flag lets the next stored message go out.
                            WSClientQueuePreference.getInstance().removeFirstItem(context);
                            lastMessageNeedsConfirmation.set(false);
                        } else {
                            sendDataToListeners(message);
                        }
                    }
                } else if(system.equals(PARAM_CONFIRM)) {
                    JSONObject msgObject = message.getJSONObject(KEY_MESSAGE);

                    // A confirm whose id does not match the stored head is ignored, so only the
                    // message now waiting for confirmation can be removed.
                    if(!WSClientQueuePreference.getInstance().isEmpty(context)
                            && idEqualsQueueId(msgObject.getString(KEY_ID))
                    ) {
                        WSClientQueuePreference.getInstance().removeFirstItem(context);
                        lastMessageNeedsConfirmation.set(false);
                    }
                }

            } catch(JSONException e) {
                Log.e(LOG_TAG, "", e);
            }

        } else if(message.has(KEY_ID)) {

            try {
                JSONObject object = new JSONObject();
                object.put(KEY_SYSTEM, PARAM_CONFIRM);
                object.put(KEY_ID, message.getString(KEY_ID));

                // The confirm reply goes through sendMessage and is queued like any outgoing
                // message.
                sendMessage(new SocketMessage(object.toString(), false, true));
            } catch(JSONException e) {
                Log.e(LOG_TAG, "", e);
            }

            sendDataToListeners(message);

        } else {
            Log.d(LOG_TAG, "This message has no id, nothing to to here.");
        }
    }

    @Override
    public void run() {
        // set when a message from the confirm queue is pending to be sent
        boolean isConfirmMessage = false;
        waitingForMessageConfirmationTime = getTimeForDelay();
        needsAliveMessage = false;
        setRunning(true);
        while(!WSClientQueuePreference.getInstance().isEmpty(context) ||
                !confirmMessagesQueue.isEmpty()) {
            Log.d(LOG_TAG, getClass().getSimpleName() + " is running");

            SocketMessage next = null;

            // Set on the previous pass after the alive message was sent, so a restart happens one
            // pass after it.
            if(needsAliveMessage) {

                setRunning(false);
                disconnect();

                if(wsRestartConnectionListener != null) {
                    wsRestartConnectionListener.onRestartSocketConnection(getWsUri());
                }
                return;
            }

            // Priority of choice: alive message first, then the in-memory priority queue, then the
            // stored head. The stored head is resent while still unconfirmed only after the wait
            // exceeds 4000 ms.
            if(waitingForMessageConfirmationTime > 10000) {
                next = new SocketMessage("{\"system\":\"alive\"}");
                needsAliveMessage = true;
            } else if(!confirmMessagesQueue.isEmpty()) {
                // Taken from the queue only once it is sent, so it is not lost while disconnected.
                next = confirmMessagesQueue.peek();
                isConfirmMessage = true;
            } else if(!WSClientQueuePreference.getInstance().isEmpty(context) &&
                    (!lastMessageNeedsConfirmation.get()
                            || waitingForMessageConfirmationTime > 4000)) {
                next = WSClientQueuePreference.getInstance().getFirstItem(context);
            }

            boolean messageSent = false;
            if(next != null) {
                if(isConnected.get()) {
                    synchronized(messageQueueMutex) {
                        // The alive send leaves messageSent false, so the delay keeps growing
                        // until the restart.
                        if(needsAliveMessage) {
                            sendWebSocketMessage(next);
                        } else if(isConfirmMessage) {
                            messageSent = sendWebSocketMessage(next);
                            if(messageSent) {
                                getAndRemoveMessage(next);
                            }
                            isConfirmMessage = false;
                        } else if(!lastMessageNeedsConfirmation.get()) {
                            messageSent = sendWebSocketMessage(next);
                            // The flag is set even if the send failed; the head is then resent
                            // once the wait passes 4000 ms.
                            lastMessageNeedsConfirmation.set(true);
                        } else {
                            // Resends leave messageSent false, so each unconfirmed retry makes the
                            // next sleep longer.
                            sendWebSocketMessage(next);
                        }
                    }
                } else {
                    // Unlike the alive check, an open attempt does not end the loop; the same
                    // message is chosen again next pass.
                    open();
                }
            }
            setThreadDelay(messageSent);
            if(waitingForMessageConfirmationTime> 3000) Log.e(LOG_TAG, "waitingForMessageConfirmationTime: " + waitingForMessageConfirmationTime);
        }
        setRunning(false);
    }

    private void sendDataToListeners(JSONObject message) {
        for(IOnSocketMessage listener : wsMessageListener) {
            listener.onTextMessage(message);
        }
    }

    private boolean idEqualsQueueId(String id) {
        // Compares against the current stored head, so this needs a non-empty store, which the
        // caller checks first.
        return id.equals(WSClientQueuePreference.getInstance().getFirstItem(context).getId());
    }

    /**
     * Returns true only when the message has text and sendTextMessage returned without throwing.
     */
    private boolean sendWebSocketMessage(SocketMessage next) {
        boolean messageSent = false;
        try {
            if(next.getMessage() != null) {
                sendTextMessage(next.getMessage());
                Log.d(LOG_TAG, "<= wsURI: " + getWsUri() + " \tsent: " + next.getMessage());
                messageSent = true;
            }
        } catch(RuntimeException ex) {
            Log.e(LOG_TAG, "", ex);
        }
        return messageSent;
    }

    private void setThreadDelay(boolean messageSent) {
        // A successful send resets the wait to the minimum; any other pass lengthens it.
        if(messageSent) {
            waitingForMessageConfirmationTime = getTimeForDelay();
        } else {
            waitingForMessageConfirmationTime = getTimeForDelay(waitingForMessageConfirmationTime);
        }
        try {
            Thread.sleep(waitingForMessageConfirmationTime);
        } catch(InterruptedException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    private int getTimeForDelay() {
        return Constants.MIN_DELAY_TIME;
    }

    private int getTimeForDelay(int waitingForMessageConfirmationTime) {
        // Adds ADD_DELAY_TIME until the value exceeds MAX_DELAY_TIME, then keeps it. Example with
        // MAX 5000 and ADD 1000: 4500 becomes 5500, and 5500 stays 5500.
        return waitingForMessageConfirmationTime > Constants.MAX_DELAY_TIME ? waitingForMessageConfirmationTime : waitingForMessageConfirmationTime + Constants.ADD_DELAY_TIME;
    }
}
