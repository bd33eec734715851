package com.dorvario.websocket;

import android.content.Context;
import android.util.Log;

import com.dorvario.websocket.interfaces.IOnSocketConnection;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.interfaces.IOnSocketRestart;
import com.dorvario.websocket.interfaces.ISocketObserver;
import com.dorvario.websocket.model.SocketMessage;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One web socket connection with an outgoing message queue. Subclasses keep the queue and send it
 * in run(), which runs on its own thread while there is something to send; this class opens and
 * closes the connection, sends text and hands every received text, parsed as JSON, to
 * onTextMessageLoopThrough.
 */
public abstract class AbstractSocketClient implements Runnable, ISocketObserver {
    private static final String LOG_TAG = AbstractSocketClient.class.getSimpleName();

    /**
     * Held by subclasses while they change or read their queue, and here while a received message
     * is handled.
     */
    protected final Object messageQueueMutex = new Object();
    /**
     * Set true only by the current connection's open, false by its close or by disconnect.
     */
    protected AtomicBoolean isConnected = new AtomicBoolean(false);
    /**
     * Copy-on-write lists let listeners change while another thread walks through them.
     */
    protected List<IOnSocketMessage> wsMessageListener = new CopyOnWriteArrayList<>();
    protected IOnSocketRestart wsRestartConnectionListener;

    private final List<IOnSocketConnection> wsConnectionListener = new CopyOnWriteArrayList<>();
    private final Object socketMutex = new Object();
    /**
     * True from startSendLoop until run clears it, which keeps a second send thread from starting
     * while one runs.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    private final String wsUri;
    private Context context;
    /**
     * The current connection; a new one is made for each open. Null before the first open and
     * after disconnect.
     */
    private volatile WebSocketClient socket;

    public AbstractSocketClient(String wsUri) {
        this.wsUri = wsUri;
    }

    /**
     * Adds the message only if no queued message has the same text.
     */
    public abstract void addMessageToQueueIfNotDouble(SocketMessage message);

    /**
     * The number of queued messages.
     */
    public abstract int count();

    /**
     * Queues the message and calls reconnectSocket.
     */
    protected abstract void sendMessage(SocketMessage message);

    protected abstract SocketMessage getAndRemoveMessage(SocketMessage message);

    /**
     * Tells which of the subclass's queues the message belongs to.
     */
    protected abstract boolean messageCriteria(SocketMessage message);

    /**
     * Called on the connection's thread with messageQueueMutex held.
     */
    protected abstract void onTextMessageLoopThrough(JSONObject message);

    /**
     * The send loop: calls setRunning(true) first and setRunning(false) when it ends.
     */
    @Override
    public abstract void run();

    public void setContext(Context context) {
        this.context = context;
    }

    public String getWsUri() {
        return wsUri;
    }

    /**
     * Clearing it lets the next startSendLoop start a new thread.
     */
    public void setRunning(boolean running) {
        isRunning.set(running);
    }

    /**
     * Connects to the uri, unless a connection is already open or being opened. Returns at once;
     * the connection is there when isConnected turns true.
     */
    public void open() {
        synchronized (socketMutex) {
            // A connection still connecting is neither closing nor closed, so it also counts as
            // open.
            if (socket != null && !socket.isClosing() && !socket.isClosed()) {
                return;
            }
            Log.d(LOG_TAG, "open wsURI: " + wsUri);
            // A library client connects only once, so every open needs a new one.
            socket = new Connection(URI.create(wsUri));
            // Returns at once; the library connects on its own thread and reports through
            // Connection.
            socket.connect();
        }
    }

    /**
     * Closes the connection. Messages stay queued.
     */
    public void disconnect() {
        synchronized (socketMutex) {
            WebSocketClient closing = socket;
            // Cleared before close, so onClose ignores this connection's own close.
            socket = null;
            isConnected.set(false);
            if (closing != null) {
                closing.close();
            }
        }
    }

    /**
     * Called after each enqueue: opens the connection when there is none and starts the send loop
     * when it does not run.
     */
    public void reconnectSocket() {
        // open itself also skips a connection still being opened.
        if (!isConnected.get()) {
            open();
        }
        startSendLoop();
    }

    /**
     * Sends the text over the open connection.
     *
     * @throws WebsocketNotConnectedException (a RuntimeException) when there is no open connection.
     */
    public void sendTextMessage(String text) {
        // Read once, so a disconnect in between cannot turn it null before send. A connection not
        // yet open makes send throw the same exception.
        WebSocketClient current = socket;
        if (current == null) {
            throw new WebsocketNotConnectedException();
        }
        current.send(text);
    }

    @Override
    public void registerSocketMessageListener(IOnSocketMessage listener) {
        // Duplicates are dropped, by equals.
        if (listener != null && !wsMessageListener.contains(listener)) {
            wsMessageListener.add(listener);
        }
    }

    @Override
    public void unregisterSocketMessageListener(IOnSocketMessage listener) {
        wsMessageListener.remove(listener);
    }

    public void registerSocketConnectionListener(IOnSocketConnection listener) {
        if (listener != null && !wsConnectionListener.contains(listener)) {
            wsConnectionListener.add(listener);
        }
    }

    public void unregisterWebSocketConnectionListener(IOnSocketConnection listener) {
        wsConnectionListener.remove(listener);
    }

    /**
     * There is one restart listener; null removes it.
     */
    public void registerSocketRestartListener(IOnSocketRestart listener) {
        wsRestartConnectionListener = listener;
    }

    /**
     * Starts run() on a new thread unless it runs. The flag is set here already, so two calls in
     * quick succession start one thread.
     */
    private void startSendLoop() {
        if (isRunning.compareAndSet(false, true)) {
            // The thread is named after the subclass.
            new Thread(this, getClass().getSimpleName()).start();
        }
    }

    private void onOpen(WebSocketClient connection) {
        // A replaced connection that opens late is ignored.
        if (connection != socket) {
            return;
        }
        Log.d(LOG_TAG, "opened wsURI: " + wsUri);
        // Set before the listeners run, so they can already send.
        isConnected.set(true);
        for (IOnSocketConnection listener : wsConnectionListener) {
            listener.onSocketOpen();
        }
        // A loop that ended while the connection was down left its messages queued.
        startSendLoop();
    }

    private void onClose(WebSocketClient connection, int code, String reason) {
        // A connection replaced by a newer one must not mark the newer one closed.
        if (connection != socket) {
            return;
        }
        Log.d(LOG_TAG, "closed wsURI: " + wsUri + " code: " + code + " reason: " + reason);
        // Nothing reopens here; the next reconnectSocket call does.
        isConnected.set(false);
    }

    private void onText(WebSocketClient connection, String text) {
        if (connection != socket) {
            return;
        }
        JSONObject message;
        try {
            // Only an object passes; a JSON array or plain text is rejected.
            message = new JSONObject(text);
        } catch (JSONException e) {
            // the text is not logged: chat messages carry session tokens
            Log.e(LOG_TAG, "received text is not a JSON object, wsURI: " + wsUri, e);
            return;
        }
        // Handled under the queue mutex, which the send loop holds while it sends and marks a
        // message as waiting: a confirm that arrives at once is then read after that mark.
        synchronized (messageQueueMutex) {
            onTextMessageLoopThrough(message);
        }
    }

    /**
     * The library's client, passing its events to the enclosing object together with itself.
     */
    private class Connection extends WebSocketClient {

        Connection(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            AbstractSocketClient.this.onOpen(this);
        }

        @Override
        public void onMessage(String text) {
            onText(this, text);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            AbstractSocketClient.this.onClose(this, code, reason);
        }

        @Override
        public void onError(Exception ex) {
            // An error that ends the connection is followed by onClose, which marks the current
            // connection closed.
            Log.e(LOG_TAG, "wsURI: " + wsUri, ex);
        }
    }
}
