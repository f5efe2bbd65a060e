/*
 * Exchanges requests with an AS400 program through two data queues in a fixed library, each named
 * by a prefix followed by the handler id. A caller sets as400 and id, calls init, then calls
 * writeToQueue, which parses the request's FUN text, encodes it and writes it to the input queue,
 * and then readFromQueue, which gathers the reply from the output queue. writeToQueue must come
 * first, because it stores the start time and the parsed FUN that readFromQueue reads. Any failure
 * in either exchange drops the AS400 data queue service and is rethrown as CommunicationException.
 * An optional Logger records each request before and after its reply.
 */
package it.zenviro.sico.conn;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.DataQueue;
import com.ibm.as400.access.DataQueueEntry;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.Record;

import it.zenviro.sico.fun.parser.FUN;
import it.zenviro.sico.fun.parser.FUNParser;

public class QueueHandler {

    private static final String QUEUE_LIB = "SMEUPUIDQ";
    private static final String OUT_QUEUE_PREFIX = "ESTC";
    private static final String IN_QUEUE_PREFIX = "ECTS";
    
    private static final int HEADER_LENGTH = 73;

    private AS400 as400;
    private String id;
    private DataQueue inQueue;
    private DataQueue outQueue;
    private Logger logger;
    private Record record = null;
    private InputCalculator inputCalculator;

    private static final java.util.logging.Logger UTIL_LOGGER = java.util.logging.Logger.getLogger(QueueHandler.class.getName());
    private static final int TIMEOUT = 1800;

    private static void changeUser(String runAs) {
        throw new UnsupportedOperationException();
    }

    private DataQueue createInQueue() {
        return createDataQueue(IN_QUEUE_PREFIX);
    }

    private DataQueue createOutQueue() {
        return createDataQueue(OUT_QUEUE_PREFIX);
    }

    private DataQueue createDataQueue(String queuePrefix) {
        // For id "42" the input queue is object ECTS42 of type DTAQ in library SMEUPUIDQ, and the
        // output queue is ESTC42.
        return new DataQueue(as400, new QSYSObjectPathName(QUEUE_LIB, queuePrefix + id, "DTAQ").getPath());
    }

    public AS400 getAs400() {
        return as400;
    }

    public String getId() {
        return id;
    }

    private DataQueue getInQueue() {
        return inQueue;
    }

    private DataQueue getOutQueue() {
        return outQueue;
    }

    public void init() {
        // The queues are bound to the current as400 and id, so both setters must run first;
        // changing them later has no effect until init runs again.
        inQueue = createInQueue();
        outQueue = createOutQueue();
    }

    public String readFromQueue(Request request) throws CommunicationException {
        Logger logger = getLogger(); 
        if (null != logger) {
            logger.log(request);
        }
        String buffer = "";
        DataQueue dataQueue = getOutQueue();
        boolean fineReceived;
        
        int iteration = 0;
        do {
            fineReceived = false;
            iteration++;
            try {

                // Blocks up to 1800 seconds for each entry; a null entry means the wait timed out,
                // and that failure is caught below.
                DataQueueEntry dataQueueEntry = dataQueue.read(TIMEOUT);
                if (null == dataQueueEntry) {
                    throw new RuntimeException("No response received from the queue \"" + dataQueue.getName() + "\" within " + TIMEOUT + " seconds");
                }

                String row = dataQueueEntry.getString();

                // Only FUN and COM replies span several entries; for any other message one entry
                // ends the loop and adds nothing to the returned text.
                if ("FUN".equals(request.getFunAsObject().getMessaggio()) || "COM".equals(request.getFunAsObject().getMessaggio())) {
                    // A row must hold the whole 73-character header, so a shorter row aborts the
                    // read.
                    if (row.length() < HEADER_LENGTH) {
                        throw new RuntimeException("Response with buffer shorter then 73(byte): " + row);
                    }
                    
                    // bytes 63-73 of each row carry the header, "FINE" marks the last row
                    String header = row.substring(63, HEADER_LENGTH).trim();
                    
                    if ("FINE".equalsIgnoreCase(header)) {
                        fineReceived = true;
                    }

                    // Each row's text after the header is trimmed before it is appended, so rows
                    // ending "abc " and "def" give "abcdef".
                    String content = row.substring(HEADER_LENGTH).trim();

                    buffer += content;
                    
                } else {
                    fineReceived = true;
                }

            } catch (Exception ex) {

                // This catch also receives the timeout and short-row exceptions thrown above, so
                // those failures drop the data queue service as well.
                getAs400().disconnectService(AS400.DATAQUEUE);
                throw new CommunicationException(ex);

            }
        } while(!fineReceived);
        
        UTIL_LOGGER.finest("Number of iteration: " + iteration);
                
        if (null != logger) {
            // Measured from the start time that writeToQueue stored on the same request.
            request.setDuration(System.currentTimeMillis() - request.getStartTime());
            request.setResponse(buffer);

            logger.log(request);
        }

        return buffer;
    }

    public void setAs400(AS400 as400) {
        this.as400 = as400;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void writeToQueue(Request request) throws CommunicationException {
        UTIL_LOGGER.fine(request.getFun());
        request.setStartTime(System.currentTimeMillis());

        request.setQueueId(getId());

        // The parsed FUN is stored on the request so readFromQueue can check its message type.
        FUN fun = new FUNParser().parse(request.getFun());
        request.setFunAsObject(fun);
        if (fun.isRunAsSetted()) {
            changeUser(fun.getRunAs());
        }

        try {

            // Encodes with the CCSID of the AS400 system, read when the calculator is first
            // created.
            byte[] bytes = getInputCalculator().toByte(fun);
            getInQueue().write(bytes);

        } catch (Exception ex) {

            getAs400().disconnectService(AS400.DATAQUEUE);
            throw new CommunicationException(ex);

        }

    }

    private InputCalculator getInputCalculator() {
        // Created once on first use, so a later setAs400 does not change the CCSID it encodes
        // with.
        if (null == inputCalculator) {
            inputCalculator = new InputCalculator();
            inputCalculator.setCcsid(getAs400().getCcsid());
        }
        return inputCalculator;
    }

    public Logger getLogger() {
        return logger;
    }
    
    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    Record getRecord() {
        return record;
    }

    void setRecord(Record record) {
        this.record = record;
    }

}
