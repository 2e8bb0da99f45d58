// Stand-in for Autobahn Android's WebSocketConnectionHandler: the events of a connection, all
// called on the main thread; override those you need.
package de.tavendo.autobahn;

public class WebSocketConnectionHandler {

    public void onOpen() {
    }

    /** code is the WebSocket close code (1000 normal, 1006 dropped, -1 never connected). */
    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }
}
