/*
 * WebSocket client that keeps outgoing messages in two in-memory queues and passes each incoming
 * JSON message to every registered listener. sendMessage puts a message in the secondary queue
 * when it needs the event connection, otherwise in the main queue, and then calls reconnectSocket
 * under messageQueueMutex. run sends one message each 200 ms while connected, draining the main
 * queue before the secondary one. When not connected, run calls open and leaves its loop.
 */
package com.dorvario.espotoquiz.websockets;

import android.util.Log;

import com.dorvario.espotoquiz.DorvarioQuizApplication;
import com.dorvario.websocket.AbstractSocketClient;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.model.SocketMessage;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class ChatClient extends AbstractSocketClient {
    private static final String LOG_TAG = ChatClient.class.getSimpleName();

    private Queue<SocketMessage> messageQueue = new ConcurrentLinkedQueue<>();
    private Queue<SocketMessage> messageSecondaryQueue = new ConcurrentLinkedQueue<>();

    ChatClient(String wsUrl) {
        super(wsUrl);
        setContext(DorvarioQuizApplication.getAppContext());
    }

    @Override
    public void addMessageToQueueIfNotDouble(SocketMessage msg) {
        // Duplicates are matched by message text alone, so the same text with different flags is
        // still dropped.
        for(SocketMessage item : messageSecondaryQueue) {
            if(msg.getMessage().equals(item.getMessage())) {
                return;
            }
        }
        for(SocketMessage item : messageQueue) {
            if(msg.getMessage().equals(item.getMessage())) {
                return;
            }
        }
        sendMessage(msg);
    }

    @Override
    public int count() {
        // Sums both queues; the count includes messages that are waiting but not yet sent.
        int count = 0;
        if(messageSecondaryQueue != null) {
            count += messageSecondaryQueue.size();
        }
        if(messageQueue != null) {
            count += messageQueue.size();
        }
        return count;
    }

    @Override
    protected void sendMessage(SocketMessage message) {
        synchronized(messageQueueMutex) {
            if(message.needEventConnection()) {
                messageSecondaryQueue.offer(message);
            } else {
                messageQueue.offer(message);
            }
            reconnectSocket();
        }
    }

    @Override
    protected SocketMessage getAndRemoveMessage(SocketMessage message) {
        // Polls the head of the queue that sendMessage would have chosen for this message. In run
        // that head is the message just peeked, so the removed item is the one that was sent.
        return messageCriteria(message)
            ? messageSecondaryQueue.poll()
            : messageQueue.poll();
    }

    @Override
    protected void onTextMessageLoopThrough(JSONObject message) {
        for(IOnSocketMessage listener : wsMessageListener) {
            listener.onTextMessage(message);
        }
    }

    @Override
    protected boolean messageCriteria(SocketMessage socketMessage) {
        return socketMessage.needEventConnection();
    }

    @Override
    public void run() {
        setRunning(true);
        // The loop ends once both queues are empty, and run then clears its running flag.
        while(!messageQueue.isEmpty() || !messageSecondaryQueue.isEmpty()) {
            Log.d(LOG_TAG, getClass().getSimpleName() + " is running");
            if(isConnected.get()) {
                synchronized(messageQueueMutex) {
                    SocketMessage next = messageQueue.peek();
                    // The secondary queue is only used when the main queue is empty, so main
                    // messages always go first.
                    if(null == next) next = messageSecondaryQueue.peek();
                    try {
                        // The message is removed only after sendTextMessage returns. If it throws,
                        // the message stays at the head and is retried on the next pass. A message
                        // without text is removed unsent.
                        if(next != null) {
                            if(next.getMessage() != null) {
                                sendTextMessage(next.getMessage());
                            }
                            getAndRemoveMessage(next);
                            Log.d(LOG_TAG, "<= wsURI: " + getWsUri() + " \tsent: " + next.getMessage());
                        }
                    } catch(RuntimeException ex) {
                        Log.e(LOG_TAG, "", ex);
                    }
                }
                try {
                    // Waits 200 ms between passes, whether or not a message was sent.
                    Thread.sleep(200);
                } catch(InterruptedException e) {
                    Log.e(LOG_TAG, "", e);
                }

            } else {
                // Makes one open attempt and exits, so queued messages wait until run is started
                // again.
                open();
                break;
            }
        }
        setRunning(false);
    }
}
