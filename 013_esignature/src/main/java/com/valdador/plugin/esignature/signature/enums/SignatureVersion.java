/*
 * Lists the signature versions offered in a combo box; each option shows its label and submits the
 * constant name.
 */
package com.valdador.plugin.esignature.signature.enums;

import com.valdador.plugin.esignature.combobox.dto.ComboBoxElementDto;
import com.valdador.plugin.esignature.combobox.dto.ElementParam;

public enum SignatureVersion  implements ElementParam {

    BES("BES"),
    T("T"),
    LTV_A("LTV/A");

    /**
     * These labels are what the version values of SignatureFormat are matched against.
     */
    private final String version;

    SignatureVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public ComboBoxElementDto build() {
        return ComboBoxElementDto.builder()
                .name(getVersion())
                .value(this.name())
                .build();
    }
}
