package com.valdador.pwfl.administration.configuration;

/**
 * Stand-in for the workflow platform's system parameters (host of 013_esignature): read from the
 * JVM's system properties (-Dkey=value); null when unset.
 */
public final class SystemProperties {

    private SystemProperties() {
    }

    public static Long getLong(String key) {
        return Long.getLong(key);
    }
}
