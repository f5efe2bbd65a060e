/*
 * Loads connection and pool settings once, at construction, from configuration.properties on the
 * classpath, and exposes them through getters. Numeric settings are parsed on every call and come
 * back null when the key is absent, so callers can apply their own defaults. String settings are
 * returned as stored.
 */
package it.zenviro.connection.pool;

import it.zenviro.sico.conn.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Configuration {

    private final Properties properties = new Properties();
    private final Logger logger = new Logger();

    public Configuration() throws IOException {
        // If the resource is missing the stream is null, and load throws NullPointerException.
        try (InputStream inputStream = Configuration.class.getResourceAsStream("/configuration.properties")) {
            properties.load(inputStream);
        }
    }

    public Integer getMinIdle() {
        return getInteger("minIdle");
    }

    public Integer getMaxIdle() {
        return getInteger("maxIdle");
    }

    public Integer getMaxTotal() {
        return getInteger("maxTotal");
    }

    public Integer getCCSID() {
        return getInteger("ccsid");
    }

    public String getServerName() {
        return properties.getProperty("serverName");
    }

    public String getUserName() {
        return properties.getProperty("userName");
    }

    public String getPassword() {
        return properties.getProperty("password");
    }

    public String getEnvironment() {
        return properties.getProperty("environment");
    }

    public Logger getLogger() {
        return logger;
    }

    private Integer getInteger(String key) {
        String value = properties.getProperty(key);
        // A value that is not an integer, such as "2x", throws NumberFormatException.
        return null == value ? null : Integer.valueOf(value);
    }

}
