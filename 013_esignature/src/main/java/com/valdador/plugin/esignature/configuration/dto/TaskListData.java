/*
 * Result of task-list preparation: the finished task-list XML, one summary row per file, and the
 * file count and size checks.
 */
package com.valdador.plugin.esignature.configuration.dto;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
public class TaskListData {

    private String taskListXml;

    private List<SummaryFileData> summaryFileDataList;

    private FilesNumberAndSizeProperties filesNumberAndSizeProperties;
}
