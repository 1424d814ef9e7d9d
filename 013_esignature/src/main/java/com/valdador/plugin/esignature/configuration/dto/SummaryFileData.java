/*
 * Summary row tying a task-list UUID to one file's id and name.
 */
package com.valdador.plugin.esignature.configuration.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
public class SummaryFileData {

    private String uuid;

    private Long fileId;

    private String fileName;
}
