/*
 * Mutable settings for one e-signature action, bound from the JSON body of the task list request.
 * They cover the process and activity, where and which files to fetch, the signing options,
 * graphic image placement, and how the result is stored.
 */
package com.valdador.plugin.esignature.configuration.dto;

import com.valdador.plugin.esignature.document.dto.ProcessAndFileIdsIndexesMapping;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ActionConfiguration {

    private String processId;
    private String activityId;

    private String filesDownloadingSource;
    private Map<String, String> processAndFileIdsDocumentClassesMapping;
    private String documentClassArchive;
    private Map<String, String> indexesFilter;
    private Long[] fileIds;

    private String userName;
    private String signatureFormat;
    /**
     * Boolean wrapper fields stay null when the JSON omits them, so null is distinct from false
     * here.
     */
    private Boolean saveAsNewVersion;

    private List<ProcessAndFileIdsIndexesMapping> processAndFileIdsIndexesMappings;
    private Boolean automaticInsertionOfGraphicElement;
    private Boolean insertImageFile;
    private ImageFileConfiguration imageFileConfiguration;

    private String documentClassToSave;
    private Map<String, String> indexesToSave;
    private Boolean addDocumentToProcess;
    private Boolean executeArchiveActions;

}
