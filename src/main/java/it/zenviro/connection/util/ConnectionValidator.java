/*
 * Judges a connection by whether its data queue service is still connected.
 */
package it.zenviro.connection.util;

import it.zenviro.loocup.connector.Connection;

public class ConnectionValidator {

    public boolean isValid(Connection connection) {
        return connection.isConnectionAlive();
    }

}
