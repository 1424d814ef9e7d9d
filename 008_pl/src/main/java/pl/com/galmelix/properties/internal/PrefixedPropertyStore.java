package pl.com.galmelix.properties.internal;

import java.util.Properties;

/**
 * The SDK's connection settings: the properties whose keys carry the transport prefix
 * (SdkProperties routes them here), with the connect and read timeouts that DataReader
 * passes to its connections (milliseconds, 0 = no limit). The keys that name the two timeouts
 * sit in SdkProperties' hidden table, so no timeout is read from the properties: both are 0.
 */
public class PrefixedPropertyStore {
    /**
     * One static set for the whole process, shared by every caller.
     */
    private static Properties properties = new Properties();

    public static void set(final String key, final String value) {
        // A repeated key replaces the earlier value; Properties rejects a null key or value with
        // NullPointerException.
        properties.setProperty(key, value);
    }

    public static Properties getProperties() {
        // Returns the live store, not a copy, so changes made through it reach every caller.
        return properties;
    }

    public static int getConnectTimeout() {
        return 0;
    }

    public static int getReadTimeout() {
        return 0;
    }
}
