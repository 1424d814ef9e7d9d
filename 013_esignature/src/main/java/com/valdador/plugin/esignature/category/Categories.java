/*
 * Supplies the single e-signature component category, whose display name is a localized key
 * resolved through a translator that is fetched once and shared by every constant.
 */
package com.valdador.plugin.esignature.category;

import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.Translators;

public enum Categories implements Category {

    ESIGN("categories.e-signature");

    private final String name;
    private static Translator translator;

    Categories(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        // The translator is looked up on the first getName call and reused by later calls.
        if (translator == null) {
            translator = Translators.get(Categories.class);
        }
        LocalizedString text = new LocalizedString(name, translator, new Object[0]);
        return text.getOptional();
    }
}
