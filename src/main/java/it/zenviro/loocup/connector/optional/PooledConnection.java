/*
 * Owns one host session through its queue handler and hands out lightweight Connection handles to
 * it. Handles report closing and communication errors back here, and each report goes out as a
 * fresh event to every registered listener. close disconnects all of the session's services. The
 * listener list is copy-on-write, so listeners can be added while events are being fired.
 */
package it.zenviro.loocup.connector.optional;

import it.zenviro.loocup.connector.Connection;
import it.zenviro.sico.conn.QueueHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PooledConnection {

    private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<>();
    private final QueueHandler queueHandler;

    public PooledConnection(QueueHandler queueHandler) {
        this.queueHandler = queueHandler;
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        listeners.add(listener);
    }

    public void close() {
        queueHandler.getAs400().disconnectAllServices();
    }

    public void fireConnectionClosed() {
        for (ConnectionEventListener listener : listeners) {
            listener.connectionClosed(new ConnectionEvent(this));
        }
    }

    public void fireConnectionErrorOccurred() {
        for (ConnectionEventListener listener : listeners) {
            listener.connectionErrorOccurred(new ConnectionEvent(this));
        }
    }

    public Connection getConnection() {
        return new Connection(this);
    }

    public QueueHandler getQueueHandler() {
        return queueHandler;
    }

}
