/*
 * Wraps a pool failure as a SmeupConnectionException, so connector callers catch a single checked
 * type.
 */
package it.zenviro.connection.pool;

import it.zenviro.loocup.connector.SmeupConnectionException;

public class ConnectionPoolException extends SmeupConnectionException {

    private static final long serialVersionUID = 1L;

    public ConnectionPoolException(Throwable cause) {
        super(cause);
    }

}
