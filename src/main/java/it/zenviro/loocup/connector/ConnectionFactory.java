/*
 * Supplies connections to callers, who close each one after use, as Main does.
 */
package it.zenviro.loocup.connector;

public interface ConnectionFactory {

    Connection getConnection() throws SmeupConnectionException;

}
