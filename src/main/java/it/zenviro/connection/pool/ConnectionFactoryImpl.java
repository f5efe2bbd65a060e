/*
 * Lends out connections from an Apache Commons Pool 2 GenericObjectPool, sized at startup from the
 * injected Configuration, with defaults for any limit it leaves null. getConnection borrows a
 * pooled connection and returns its logical Connection. Because create registers this object as a
 * listener on every pooled connection, closing that logical connection returns it to the pool, and
 * an error invalidates it. init must run before any borrow, since the pool, the datasource and the
 * validator stay null until then. A ClearObjectPool event drops idle connections, and shutdown
 * clears and closes the pool.
 */
package it.zenviro.connection.pool;

import it.zenviro.connection.util.ConnectionValidator;
import it.zenviro.loocup.connector.Connection;
import it.zenviro.loocup.connector.ConnectionFactory;
import it.zenviro.loocup.connector.SmeupConnectionException;
import it.zenviro.loocup.connector.optional.ConnectionEvent;
import it.zenviro.loocup.connector.optional.ConnectionEventListener;
import it.zenviro.loocup.connector.optional.ConnectionPoolDatasource;
import it.zenviro.loocup.connector.optional.PooledConnection;

import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.ObjectPool;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;

@ApplicationScoped
public class ConnectionFactoryImpl
        extends BasePooledObjectFactory<PooledConnection>
        implements ConnectionFactory, ConnectionEventListener {

    private static final long serialVersionUID = 1L;
    private ObjectPool<PooledConnection> objectPool;
    private static final int A_MINUTE_IN_MILLIS = 60_000;
    @Inject
    private Instance<Configuration> configurationInstance;

    private final int TIME_BETWEEN_EVICTION_RUNS_MILLIS = 2 * A_MINUTE_IN_MILLIS;
    private static final Logger LOGGER = Logger.getLogger(ConnectionFactoryImpl.class.getName());
    private ConnectionValidator connectionValidator;

    private ConnectionPoolDatasource connectionPoolDatasource;

    @Override
    public void connectionClosed(final ConnectionEvent event) {
        // The event source is taken to be the PooledConnection that fired it, which is one that
        // create registered this listener on.
        PooledConnection pooledConnection = (PooledConnection) event.getSource();
        try {
            // Returning it makes it available to the next borrowObject; the pool's checked
            // exceptions are rethrown unchecked because the listener method declares none.
            getObjectPool().returnObject(pooledConnection);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void connectionErrorOccurred(final ConnectionEvent event) {
        LOGGER.warning("Connection error occurred");
        PooledConnection pooledConnection = (PooledConnection) event.getSource();
        try {
            // Invalidating destroys the object through destroyObject and frees its slot under
            // maxTotal instead of putting it back.
            getObjectPool().invalidateObject(pooledConnection);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }



    private ObjectPool<PooledConnection> createGenericObjectPool(Integer minIdle, Integer maxIdle, Integer maxTotal) {
        GenericObjectPool<PooledConnection> pool = new GenericObjectPool<>(this);
        // Every 120000 ms the evictor tests up to four idle objects through validateObject,
        // destroys those that fail and tops idle objects back up to minIdle.
        pool.setTimeBetweenEvictionRunsMillis(TIME_BETWEEN_EVICTION_RUNS_MILLIS);
        pool.setTestWhileIdle(true);
        pool.setMinIdle(minIdle);
        pool.setMaxIdle(maxIdle);
        pool.setMaxTotal(maxTotal);
        // When maxTotal objects are borrowed, borrowObject waits up to 60000 ms and then throws,
        // and getConnection wraps that failure.
        pool.setMaxWaitMillis(A_MINUTE_IN_MILLIS);
        pool.setNumTestsPerEvictionRun(4);
        return pool;
    }

    @Override
    public void destroyObject(PooledObject<PooledConnection> obj) {
        LOGGER.finer("Destroing connection...");
        // Closes the physical pooled connection, not just the logical one handed to callers.
        obj.getObject().close();
    }

    
    
    /**
     * CDI observer: clear destroys only idle objects, so borrowed connections stay valid and
     * return to the pool later.
     */
    public void clear(@Observes ClearObjectPool clearObjectPool) throws UnsupportedOperationException, Exception{
        getObjectPool().clear();
    }

    @Override
    public Connection getConnection() throws ConnectionPoolException {
        
        LOGGER.fine("Num active: " + getObjectPool().getNumActive());
        LOGGER.fine("Num idle: " + getObjectPool().getNumIdle());
        
        try {
            // borrowObject reuses an idle object or makes one through create; closing the returned
            // logical connection triggers connectionClosed.
            return getObjectPool().borrowObject().getConnection();
        } catch (Exception e) {
            throw new ConnectionPoolException(e);
        }
    }

    private ObjectPool<PooledConnection> getObjectPool() {
        return objectPool;
    }

    @PostConstruct
    public void init() {
        Configuration configuration = configurationInstance.get();

        // Each limit falls back to its own default, so a configuration giving only maxTotal 32
        // yields minIdle 4, maxIdle 8, maxTotal 32.
        Integer minIdle = 4;
        if (null != configuration.getMinIdle()) {
            minIdle = configuration.getMinIdle();
        }
        Integer maxIdle = 8;
        if (null != configuration.getMaxIdle()) {
            maxIdle = configuration.getMaxIdle();
        }
        Integer maxTotal = 16;
        if (null != configuration.getMaxTotal()) {
            maxTotal = configuration.getMaxTotal();
        }

        // The pool makes no object until a borrow or an eviction run, so the datasource set up
        // below is ready before create reads it.
        setObjectPool(createGenericObjectPool(minIdle, maxIdle, maxTotal));
        connectionPoolDatasource = new ConnectionPoolDatasource();

        connectionPoolDatasource.setServerName(configuration.getServerName());
        connectionPoolDatasource.setUser(configuration.getUserName());
        connectionPoolDatasource.setPassword(configuration.getPassword());
        connectionPoolDatasource.setEnv(configuration.getEnvironment());
        connectionPoolDatasource.setCCSID(configuration.getCCSID());
        connectionPoolDatasource.setLogger(configuration.getLogger());
        
        connectionValidator = new ConnectionValidator();

    }

    @Override
    public PooledConnection create() throws SmeupConnectionException {
        // Each call opens a new physical connection with the server, credentials, environment and
        // CCSID set in init.
        PooledConnection pooledConnection = connectionPoolDatasource.getPooledConnection();
        // Without this registration, close and error events would never reach the pool.
        pooledConnection.addConnectionEventListener(this);
        return pooledConnection;
    }

    private void setObjectPool(ObjectPool<PooledConnection> objectPool) {
        this.objectPool = objectPool;
    }

    @PreDestroy
    public void shutdown() {
        try {
            ObjectPool<PooledConnection> pool = getObjectPool();
            pool.clear();
            // After close, borrowObject fails, and objects returned later are destroyed instead of
            // pooled.
            pool.close();
        } catch (Exception e) {
            // Failures are only printed, so container shutdown carries on.
            e.printStackTrace();
        }
    }

    @Override
    public boolean validateObject(PooledObject<PooledConnection> obj) {
        // A false result makes the pool destroy the object, during eviction runs because
        // testWhileIdle is on.
        return connectionValidator.isValid(obj.getObject().getConnection());
    }
    
    @Override
    public PooledObject<PooledConnection> wrap(PooledConnection obj) {
        return new DefaultPooledObject<>(obj);
    }

}
