/*
 * Lists the ways signing information can be saved (add, overwrite, update), each constant holding
 * a translation key. getName resolves the key to text, and build wraps a constant as a combo-box
 * element.
 */
package com.valdador.plugin.esignature.document.enums;

import com.valdador.plugin.esignature.category.Categories;
import com.valdador.plugin.esignature.combobox.dto.ComboBoxElementDto;
import com.valdador.plugin.esignature.combobox.dto.ElementParam;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.Translators;

public enum SavingSigningInformationMode implements ElementParam {
    ADD("esignature.sign-documents-action.saving-signing-information-mode.add"),
    OVERWRITE("esignature.sign-documents-action.saving-signing-information-mode.overwrite"),
    UPDATE("esignature.sign-documents-action.saving-signing-information-mode.update");

    /**
     * One translator for all constants, obtained on the first getName call and kept afterwards.
     */
    private static Translator translator;
    private final String name;

    SavingSigningInformationMode(String name) {
        this.name = name;
    }

    public String getName() {
        if (translator == null) {
            translator = Translators.get(Categories.class);
        }
        LocalizedString text = new LocalizedString(this.name, translator);
        return text.getOptional();
    }

    @Override
    public ComboBoxElementDto build() {
        // The shown label is the translated text, but the value is the constant identifier from
        // name(), for example UPDATE, rather than the key.
        return ComboBoxElementDto.builder().name(getName()).value(this.name()).build();
    }
}
