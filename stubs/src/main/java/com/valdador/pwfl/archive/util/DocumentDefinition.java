package com.valdador.pwfl.archive.util;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the workflow platform's description of a document to store (host of
 * 013_esignature): file name and content, user, class and index values by index id.
 */
public class DocumentDefinition {

    private String fileName;
    private String userName;
    private Long documentClassId;
    private Map<Long, Object> indexes = Collections.emptyMap();
    private InputStream inputStream;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getDocumentClassId() {
        return documentClassId;
    }

    public void setDocumentClassId(Long documentClassId) {
        this.documentClassId = documentClassId;
    }

    public Map<Long, Object> getIndexes() {
        return indexes;
    }

    public void setIndexes(Map<Long, Object> indexes) {
        this.indexes = indexes;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
