/*
 * Builds a new host session from settings injected through setters, so the setters must run before
 * getPooledConnection. getPooledConnection signs on with the stored server, user and password and
 * connects the data queue service. It then binds a queue handler to that session and wraps the
 * handler in a PooledConnection.
 */
package it.zenviro.loocup.connector.optional;

import com.ibm.as400.access.AS400;

import it.zenviro.loocup.connector.SmeupConnectionException;
import it.zenviro.sico.conn.Logger;
import it.zenviro.sico.conn.QueueHandler;

public class ConnectionPoolDatasource {

    private String serverName;
    private String user;
    private String password;
    private String env;
    private Integer ccsid;
    private Logger logger;

    public PooledConnection getPooledConnection() throws SmeupConnectionException {
        AS400 as400 = new AS400(serverName, user, password);
        try {
            as400.setGuiAvailable(false);
            // Without a CCSID the session keeps its default.
            if (null != ccsid) {
                as400.setCcsid(ccsid);
            }
            // Failures while setting up or connecting, such as an unreachable host, surface as
            // SmeupConnectionException.
            as400.connectService(AS400.DATAQUEUE);
        } catch (Exception e) {
            throw new SmeupConnectionException(e);
        }
        QueueHandler queueHandler = new QueueHandler();
        queueHandler.setAs400(as400);
        // The handler is identified by the number of the first job behind the data queue service.
        queueHandler.setId(as400.getJobs(AS400.DATAQUEUE)[0].getNumber());
        queueHandler.setLogger(logger);
        queueHandler.init();
        return new PooledConnection(queueHandler);
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setCCSID(Integer ccsid) {
        this.ccsid = ccsid;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

}
