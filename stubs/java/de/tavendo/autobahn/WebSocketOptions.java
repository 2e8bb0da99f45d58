// Stand-in for Autobahn Android's WebSocketOptions: here only the reconnect interval.
package de.tavendo.autobahn;

public class WebSocketOptions {
    private int reconnectInterval;

    /** Milliseconds before reconnecting a dropped connection; 0 (default): never. */
    public void setReconnectInterval(int millis) {
        reconnectInterval = millis;
    }

    public int getReconnectInterval() {
        return reconnectInterval;
    }
}
