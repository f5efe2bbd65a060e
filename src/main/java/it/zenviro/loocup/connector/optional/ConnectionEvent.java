/*
 * Event whose source is the pooled connection that was closed or that failed.
 */
package it.zenviro.loocup.connector.optional;

import java.util.EventObject;

public class ConnectionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ConnectionEvent(PooledConnection source) {
        super(source);
    }

}
