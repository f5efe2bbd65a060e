/*
 * Starts a CDI container, takes the connection factory from it, and for each command-line argument
 * borrows a connection, prints the host's reply to that argument and closes the connection.
 */
package it.zenviro;

import it.zenviro.loocup.connector.Connection;
import it.zenviro.loocup.connector.ConnectionFactory;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

public class Main {

    public static void main(String[] args) throws Exception {
        try (WeldContainer container = new Weld().initialize()) {
            ConnectionFactory connectionFactory = container.select(ConnectionFactory.class).get();
            for (String fun : args) {
                Connection connection = connectionFactory.getConnection();
                System.out.println(connection.executeFun(fun));
                // Closing only fires the closed event on the pooled connection; it does not
                // disconnect from the host.
                connection.close();
            }
        }
    }

}
