package com.plusmpm.util.documents;

/**
 * Stand-in for the workflow platform's archive event names (host of 013_esignature).
 */
public final class DocumentEventTypes {

    public static final String NEW_DOCUMENT_IN_ARCHIVE = "NEW_DOCUMENT_IN_ARCHIVE";

    private DocumentEventTypes() {
    }
}
