/*
 * Receives notice when a pooled connection's handle is closed or hits a communication error.
 */
package it.zenviro.loocup.connector.optional;

import java.util.EventListener;

public interface ConnectionEventListener extends EventListener {

    void connectionClosed(ConnectionEvent event);

    void connectionErrorOccurred(ConnectionEvent event);

}
