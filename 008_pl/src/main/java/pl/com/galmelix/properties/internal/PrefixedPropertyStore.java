package pl.com.galmelix.properties.internal;

import java.util.Properties;

/**
 * The SDK's connection settings: the properties whose keys carry the transport prefix
 * (SdkProperties routes them here), with the connect and read timeouts that DataReader
 * passes to its connections (milliseconds, 0 = no limit).
 */
public class PrefixedPropertyStore {
    private static Properties properties = new Properties();
    private static int connectTimeout;
    private static int readTimeout;

    public static void set(final String key, final String value) {
        String name = key.substring(key.lastIndexOf('.') + 1);
        if (name.equalsIgnoreCase("connectTimeout")) {
            connectTimeout = Integer.parseInt(value.trim());
        } else if (name.equalsIgnoreCase("readTimeout")) {
            readTimeout = Integer.parseInt(value.trim());
        }
        properties.setProperty(key, value);
    }

    public static Properties getProperties() {
        return properties;
    }

    public static int getConnectTimeout() {
        return connectTimeout;
    }

    public static int getReadTimeout() {
        return readTimeout;
    }
}
