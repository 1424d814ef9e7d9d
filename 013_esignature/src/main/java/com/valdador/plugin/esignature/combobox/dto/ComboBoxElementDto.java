/*
 * One combo box entry, a display name plus a value, created through Lombok's builder.
 */
package com.valdador.plugin.esignature.combobox.dto;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class ComboBoxElementDto {
    private String name;
    private String value;
}
