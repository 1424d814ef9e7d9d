/*
 * Contract for items that can turn themselves into a combo box entry.
 */
package com.valdador.plugin.esignature.combobox.dto;

public interface ElementParam {

    ComboBoxElementDto build();

}
