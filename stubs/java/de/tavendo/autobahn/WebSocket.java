// Stand-in for Autobahn Android's WebSocket interface: a text WebSocket client.
package de.tavendo.autobahn;

public interface WebSocket {

    /** Starts connecting; events then reach the handler on the main thread. */
    void connect(String wsUri, WebSocketConnectionHandler handler, WebSocketOptions options)
            throws WebSocketException;

    boolean isConnected();

    void sendTextMessage(String payload);

    void disconnect();
}
