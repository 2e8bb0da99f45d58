// Stand-in for Autobahn Android's WebSocketConnection: a text WebSocket client on Java-WebSocket.
// It connects on Java-WebSocket's thread and posts the events to the main thread. Once open, a
// dropped connection is retried every reconnect interval (if set) until back or disconnect().
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection implements WebSocket {
    private static final ScheduledExecutorService TIMER = Executors.newScheduledThreadPool(1, r -> {
        Thread thread = new Thread(r, "WebSocketConnection reconnect");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    // guarded by lock:
    private URI uri;
    private WebSocketConnectionHandler handler;
    private int reconnectInterval;
    private int session;         // bumped by connect(): events of an older connection are dropped
    private boolean active;      // from connect() until disconnect()
    private boolean established; // open at least once since connect(): drops are retried
    private Client client;
    private ScheduledFuture<?> pendingRetry;

    /** A connection already under way is closed first, silently, and replaced. */
    @Override
    public void connect(String wsUri, WebSocketConnectionHandler handler, WebSocketOptions options)
            throws WebSocketException {
        URI parsed = parse(wsUri);
        Client old;
        synchronized (lock) {
            old = stopClient();
            session++;
            uri = parsed;
            this.handler = handler;
            reconnectInterval = options == null ? 0 : options.getReconnectInterval();
            active = true;
            established = false;
            openClient();
        }
        close(old);
    }

    @Override
    public boolean isConnected() {
        synchronized (lock) {
            return active && client != null && client.isOpen();
        }
    }

    /** Sends when open; otherwise the message is dropped. */
    @Override
    public void sendTextMessage(String payload) {
        Client current;
        synchronized (lock) {
            current = active ? client : null;
        }
        try {
            if (current != null && current.isOpen()) {
                current.send(payload);
            }
        } catch (WebsocketNotConnectedException e) {
            // closed meanwhile
        }
    }

    /** Closes without reconnecting; onClose follows if the connection was open. */
    @Override
    public void disconnect() {
        Client old;
        synchronized (lock) {
            active = false;
            old = stopClient();
        }
        close(old);
    }

    private void openClient() {
        client = new Client(uri, session);
        client.setDaemon(true);
        client.connect();
    }

    /** Cancels a pending retry; the client it returns is closed by the caller outside the lock. */
    private Client stopClient() {
        if (pendingRetry != null) {
            pendingRetry.cancel(false);
            pendingRetry = null;
        }
        return client;
    }

    /** Outside the lock: Java-WebSocket calls onClose holding its own lock, which takes ours. */
    private static void close(Client old) {
        if (old != null) {
            old.close();
        }
    }

    /** On the main thread, unless connect() (or, if onlyActive, disconnect()) came since. */
    private void post(int sessionId, boolean onlyActive,
            Consumer<WebSocketConnectionHandler> event) {
        mainHandler.post(() -> {
            WebSocketConnectionHandler target;
            synchronized (lock) {
                if (sessionId != session || (onlyActive && !active)) {
                    return;
                }
                target = handler;
            }
            if (target != null) {
                event.accept(target);
            }
        });
    }

    private static URI parse(String wsUri) throws WebSocketException {
        try {
            return new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException(e.getMessage());
        }
    }

    private final class Client extends WebSocketClient {
        private final int sessionId;
        private boolean wasOpen; // guarded by lock

        Client(URI uri, int sessionId) {
            super(uri);
            this.sessionId = sessionId;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            boolean stale;
            synchronized (lock) {
                stale = sessionId != session || !active;
                wasOpen = !stale;
                established |= !stale;
            }
            if (stale) {
                close();
            } else {
                post(sessionId, true, WebSocketConnectionHandler::onOpen);
            }
        }

        @Override
        public void onMessage(String message) {
            post(sessionId, true, target -> target.onTextMessage(message));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            boolean report;
            synchronized (lock) {
                if (sessionId != session) {
                    return;
                }
                // Reported: a drop, a failed first connect, a disconnect(); not failed retries.
                report = wasOpen || (active && !established);
                if (active && established && reconnectInterval > 0) {
                    pendingRetry = TIMER.schedule(this::retry, reconnectInterval,
                            TimeUnit.MILLISECONDS);
                }
            }
            if (report) {
                post(sessionId, false, target -> target.onClose(code, reason));
            }
        }

        private void retry() {
            synchronized (lock) {
                pendingRetry = null;
                if (sessionId == session && active) {
                    openClient();
                }
            }
        }

        @Override
        public void onError(Exception ex) {
            // onClose follows and reports it.
        }
    }
}
