package com.valdador.plugin.esignature.document.dto;

import lombok.Builder;
import lombok.Getter;

/**
 * One index of a document class as listed for the configuration form; type is the index type's
 * name.
 */
@Builder
@Getter
public class DocumentClassIndexDto {
    /**
     * Built only through the builder; fields left unset there stay null.
     */
    private Long id;
    private String name;
    private String type;
}
