package com.valdador.plugin.framework;

/**
 * Stand-in for the workflow platform's handle of an installed plug-in (host of 013_esignature).
 */
public class Plugin {

    private final String key;

    public Plugin(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
