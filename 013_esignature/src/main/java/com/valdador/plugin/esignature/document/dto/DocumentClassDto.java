/*
 * Mutable holder pairing a numeric id with a display name.
 */
package com.valdador.plugin.esignature.document.dto;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"id", "name"})))
public class DocumentClassDto {
    private Long id;
    private String name;
}
