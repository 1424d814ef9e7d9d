/*
 * Read-only pair linking a source file id to its destination file id.
 */
package com.valdador.plugin.esignature.configuration.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class SourceAndDestinationFileIdPair {

    private Long sourceFileId;

    private Long destinationFileId;
}
