package com.valdador.pwfl.translation;

import java.text.MessageFormat;

/**
 * Stand-in for the workflow platform's translatable text (host of 013_esignature). getOptional
 * answers the translation, or the key when the translator has none.
 */
public class LocalizedString {

    private final String key;
    private final Translator translator;
    private final Object[] arguments;

    public LocalizedString(String key, Translator translator) {
        this(key, translator, new Object[0]);
    }

    public LocalizedString(String key, Translator translator, Object[] arguments) {
        this.key = key;
        this.translator = translator;
        this.arguments = arguments;
    }

    public String getOptional() {
        String text = translator.find(key);
        return text == null ? key : MessageFormat.format(text, arguments);
    }
}
