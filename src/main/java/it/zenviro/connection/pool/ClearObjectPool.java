/*
 * An empty marker type that the test fires as a CDI event to clear the pool.
 */
package it.zenviro.connection.pool;

public class ClearObjectPool {
}
