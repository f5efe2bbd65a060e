/*
 * Wraps a pooled connection as the handle callers use. executeFun sends one command through the
 * shared queue handler and returns the reply. close reports the release to the pooled connection's
 * listeners rather than disconnecting. A communication failure fires the error event and is then
 * rethrown as SmeupConnectionException.
 */
package it.zenviro.loocup.connector;

import com.ibm.as400.access.AS400;

import it.zenviro.loocup.connector.optional.PooledConnection;
import it.zenviro.sico.conn.CommunicationException;
import it.zenviro.sico.conn.QueueHandler;
import it.zenviro.sico.conn.Request;

public class Connection {

    private final PooledConnection pooledConnection;

    public Connection(PooledConnection pooledConnection) {
        this.pooledConnection = pooledConnection;
    }

    public void close() {
        pooledConnection.fireConnectionClosed();
    }

    public String executeFun(String fun) throws SmeupConnectionException {
        QueueHandler queueHandler = pooledConnection.getQueueHandler();
        Request request = new Request();
        request.setFun(fun);
        try {
            queueHandler.writeToQueue(request);
            return queueHandler.readFromQueue(request);
        } catch (CommunicationException e) {
            // Listeners learn of the error before the caller sees the exception.
            pooledConnection.fireConnectionErrorOccurred();
            throw new SmeupConnectionException(e);
        }
    }

    public boolean isConnectionAlive() {
        return pooledConnection.getQueueHandler().getAs400().isConnectionAlive(AS400.DATAQUEUE);
    }

}
