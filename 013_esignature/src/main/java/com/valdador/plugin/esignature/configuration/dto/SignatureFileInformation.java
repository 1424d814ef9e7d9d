/*
 * Mutable data holder describing where and how a signature file should be saved; Lombok generates
 * its builder, both constructors, getters and setters, and the controller obtains it by decoding a
 * request parameter.
 */
package com.valdador.plugin.esignature.configuration.dto;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class SignatureFileInformation {

    private Long sourceFileId;
    private String sourceDocumentClassName;
    private String destinationFileNameWithExtension;
    private String processId;
    private String activityId;
    private String userName;
    /**
     * Boxed Boolean, so this flag and the other two can be null, unlike a primitive.
     */
    private Boolean saveAsNewVersion;
    private String destinationDocumentClassName;
    private Map<String, String> indexes;
    private Boolean addDocumentToProcess;
    private Boolean executeArchiveActions;

}
