/*
 * Holds the number and total size in megabytes of a set of files, plus flags saying whether each
 * exceeds its configured limit.
 */
package com.valdador.plugin.esignature.configuration.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
@AllArgsConstructor
public class FilesNumberAndSizeProperties {

    private int numberOfFiles;
    private double sizeOfFilesMB;
    private boolean exceedsSpecifiedNumberOfFilesLimit;
    private boolean exceedsSpecifiedSizeOfFilesLimitMB;

}
