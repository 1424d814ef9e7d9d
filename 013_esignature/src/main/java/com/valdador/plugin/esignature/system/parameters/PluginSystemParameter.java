package com.valdador.plugin.esignature.system.parameters;

/**
 * System parameters of the plug-in: the number of files and their size in MB above which a task
 * list is flagged as too large.
 */
public enum PluginSystemParameter {
    MAXIMUM_NUMBER_OF_FILES("esignature.maximum-number-of-files"),
    MAXIMUM_SIZE_OF_FILES("esignature.maximum-size-of-files");

    /**
     * The key string is the lookup name, so changing it changes which parameter is read.
     */
    private final String key;

    PluginSystemParameter(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
