package com.valdador.pwfl.translation;

import java.util.Properties;

/**
 * Stand-in for the workflow platform's registry of translators (host of 013_esignature). No
 * message bundles are registered here, so each translator is empty.
 */
public final class Translators {

    private Translators() {
    }

    public static Translator get(Class<?> owner) {
        return new Translator(new Properties());
    }
}
