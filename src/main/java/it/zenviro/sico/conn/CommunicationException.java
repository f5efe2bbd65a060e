/*
 * Checked exception that Connection catches from queue writes and reads.
 */
package it.zenviro.sico.conn;

public class CommunicationException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommunicationException(Throwable cause) {
        super(cause);
    }

}
