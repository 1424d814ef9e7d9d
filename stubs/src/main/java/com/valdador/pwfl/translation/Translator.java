package com.valdador.pwfl.translation;

import java.util.Properties;

/**
 * Stand-in for the workflow platform's translator of message keys (host of 013_esignature). It
 * holds the messages it is given; the plug-in's message bundles are not in the repository.
 */
public class Translator {

    private final Properties messages;

    public Translator(Properties messages) {
        this.messages = messages;
    }

    String find(String key) {
        return messages.getProperty(key);
    }
}
