/*
 * Integration tests that run the connector against a Python stub host process and a Weld
 * container, with one container and one factory shared across all tests. Some tests stop and
 * restart the host to provoke failures, and they must restart it before finishing because later
 * tests rely on it. Pool state is inspected by reading the factory's private pool through
 * reflection.
 */
package it.zenviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import it.zenviro.connection.pool.ClearObjectPool;
import it.zenviro.connection.pool.ConnectionFactoryImpl;
import it.zenviro.connection.pool.ConnectionPoolException;
import it.zenviro.loocup.connector.Connection;
import it.zenviro.loocup.connector.ConnectionFactory;
import it.zenviro.loocup.connector.SmeupConnectionException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.jboss.weld.proxy.WeldClientProxy;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BackEndTest {

    private static Process host;
    private static WeldContainer container;
    private static ConnectionFactory connectionFactory;

    @BeforeClass
    public static void start() throws Exception {
        startHost();
        container = new Weld().initialize();
        connectionFactory = container.select(ConnectionFactory.class).get();
    }

    @AfterClass
    public static void stop() throws Exception {
        container.close();
        stopHost();
    }

    private static void startHost() throws Exception {
        host = new ProcessBuilder("python3", "stubs/as400_host.py").redirectErrorStream(true).start();
        // Reading the stub's first output line blocks until the host has written something, which
        // serves as its ready signal.
        new BufferedReader(new InputStreamReader(host.getInputStream())).readLine();
    }

    private static void stopHost() throws Exception {
        host.destroy();
        // Waiting for the exit makes sure the host is gone before a test checks for failures or
        // restarts it.
        host.waitFor();
    }

    private static GenericObjectPool<?> pool() throws Exception {
        Field field = ConnectionFactoryImpl.class.getDeclaredField("objectPool");
        field.setAccessible(true);
        // The factory is a Weld client proxy, so the underlying bean instance is fetched before
        // its objectPool field is read.
        return (GenericObjectPool<?>) field.get(((WeldClientProxy) connectionFactory).getMetadata().getContextualInstance());
    }

    @Test
    public void runsFunComAndOtherTypes() throws Exception {
        String fun = "FUN F(EXB;*FILE;) 1(LI;SMEUP;) INPUT(a text longer than a row)";
        Connection connection = connectionFactory.getConnection();
        // The stub echoes FUN and COM commands, and answers INZ with an empty string.
        assertEquals(fun, connection.executeFun(fun));
        assertEquals("COM CLEAR ALL", connection.executeFun("COM CLEAR ALL"));
        assertEquals("", connection.executeFun("INZ"));
        // A RUNAS naming another user is rejected with UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> connection.executeFun("FUN F(A;B;) RUNAS(OTHER)"));
        connection.close();
    }

    @Test
    public void closedConnectionServesTheNextBorrower() throws Exception {
        Connection first = connectionFactory.getConnection();
        Connection second = connectionFactory.getConnection();
        first.close();
        // maxTotal is 2: only the connection given back can serve this
        connectionFactory.getConnection().close();
        second.close();
    }

    @Test
    public void communicationErrorDropsTheConnection() throws Exception {
        Connection first = connectionFactory.getConnection();
        Connection second = connectionFactory.getConnection();
        // With the host down, both borrowed connections fail, and each fires the error event.
        stopHost();
        assertThrows(SmeupConnectionException.class, () -> first.executeFun("INZ"));
        assertThrows(SmeupConnectionException.class, () -> second.executeFun("INZ"));
        startHost();
        // Borrowing after the restart must yield a working connection, for example one where INZ
        // returns an empty string.
        Connection connection = connectionFactory.getConnection();
        assertEquals("", connection.executeFun("INZ"));
        connection.close();
    }

    @Test
    public void clearObjectPoolEmptiesThePool() throws Exception {
        Connection connection = connectionFactory.getConnection();
        connection.close();
        // After the event, the released connection's data queue service reports that it is not
        // alive.
        container.event().fire(new ClearObjectPool());
        assertFalse(connection.isConnectionAlive());
        stopHost();
        // an empty pool signs on anew, and there is no host
        assertThrows(ConnectionPoolException.class, () -> connectionFactory.getConnection());
        startHost();
    }

    @Test
    public void evictionDropsIdleConnectionsWhoseHostIsGone() throws Exception {
        connectionFactory.getConnection().close();
        GenericObjectPool<?> pool = pool();
        int idle = pool.getNumIdle();
        // With the host up, eviction keeps every idle connection, so the idle count is unchanged.
        pool.evict();
        assertEquals(idle, pool.getNumIdle());
        stopHost();
        // jt400's reader notices the closed socket
        Thread.sleep(500);
        // Now validation fails and eviction removes the idle connections; the host restarts before
        // the assert, which only reads the count.
        pool.evict();
        startHost();
        assertEquals(0, pool.getNumIdle());
    }

    @Test
    public void poolDefaultsApplyWhereSettingsAreAbsent() throws Exception {
        // The pool is expected to report these values when the settings leave them out.
        assertEquals(4, pool().getMinIdle());
        assertEquals(8, pool().getMaxIdle());
        assertEquals(2, pool().getMaxTotal());
    }

}
