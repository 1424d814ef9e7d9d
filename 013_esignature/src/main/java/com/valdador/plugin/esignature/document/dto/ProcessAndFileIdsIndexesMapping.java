package com.valdador.plugin.esignature.document.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * One index value to save with a signed file read from the process or by file ids: the
 * destination document class, the index name and its value.
 */
@Getter
@Setter
public class ProcessAndFileIdsIndexesMapping {
    /**
     * All three fields start as null and are filled one by one through setters.
     */
    private String documentClass;
    private String indexName;
    private String indexValue;
}
