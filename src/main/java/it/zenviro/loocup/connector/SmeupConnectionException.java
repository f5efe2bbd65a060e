/*
 * Checked exception that wraps the underlying cause of a connector failure.
 */
package it.zenviro.loocup.connector;

public class SmeupConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public SmeupConnectionException(Throwable cause) {
        super(cause);
    }

}
