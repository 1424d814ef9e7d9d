/*
 * Lists the places files can be downloaded from, each constant holding a translation key. getName
 * turns that key into text through a LocalizedString, and build wraps a constant as a combo-box
 * element for selection lists.
 */
package com.valdador.plugin.esignature.document.enums;

import com.valdador.plugin.esignature.category.Categories;
import com.valdador.plugin.esignature.combobox.dto.ComboBoxElementDto;
import com.valdador.plugin.esignature.combobox.dto.ElementParam;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.Translators;

public enum FilesDownloadingSource implements ElementParam {
    PROCESS("esignature.sign-documents-action.files-downloading-source.process"),
    ARCHIVE("esignature.sign-documents-action.files-downloading-source.archive"),
    FILEIDS("esignature.sign-documents-action.files-downloading-source.fileids");

    /**
     * Shared by all constants; fetched on the first getName call and reused afterwards.
     */
    private static Translator translator;
    private final String name;

    FilesDownloadingSource(String name) {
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
        // The value is name(), the constant identifier such as ARCHIVE, not the translation key
        // stored in the name field, so a selection maps back with valueOf.
        return ComboBoxElementDto.builder().name(getName()).value(this.name()).build();
    }
}
