/*
 * Mutable holder pairing a uuid with a file's id and name; Lombok generates its builder and
 * accessors.
 */
package com.valdador.plugin.esignature.configuration.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
public class ErrorData {
    private String uuid;

    private Long fileId;

    private String fileName;
}
