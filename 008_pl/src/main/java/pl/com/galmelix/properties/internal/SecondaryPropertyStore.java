package pl.com.galmelix.properties.internal;

import java.util.Properties;

/**
 * The SDK's second group of prefixed settings: SdkProperties routes the keys with that
 * prefix here, and lists them with the others.
 */
public class SecondaryPropertyStore {
    private static Properties properties = new Properties();

    /**
     * Process-wide. A repeated key replaces the earlier value, and a null key or value throws
     * NullPointerException.
     */
    public static void set(final String key, final String value) {
        properties.setProperty(key, value);
    }

    public static Properties getProperties() {
        return properties;
    }
}
