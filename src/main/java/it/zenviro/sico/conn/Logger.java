/*
 * Writes one info line per request: the queue id and the command, plus the duration in
 * milliseconds and the response once a response is set.
 */
package it.zenviro.sico.conn;

public class Logger {

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(Logger.class.getName());

    public void log(Request request) {
        String line = request.getQueueId() + " " + request.getFun();
        if (null != request.getResponse()) {
            line += " " + request.getDuration() + "ms " + request.getResponse();
        }
        LOGGER.info(line);
    }

}
