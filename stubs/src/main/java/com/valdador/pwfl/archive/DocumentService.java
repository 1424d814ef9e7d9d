package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.util.DocumentDefinition;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the workflow platform's archive document service (host of 013_esignature): an
 * in-memory archive. A new document gets one file under the same id; index values given as text
 * are stored parsed by their index type. Documents attached to a process are kept per process id.
 */
public class DocumentService {

    private final DocumentClassService documentClassService;
    final Map<Long, WfDocument> documents = new LinkedHashMap<>();
    final Map<String, List<WfDocument>> processDocuments = new HashMap<>();
    private long nextId = 1;

    public DocumentService(DocumentClassService documentClassService) {
        this.documentClassService = documentClassService;
    }

    public WfDocument getDocument(Long id) {
        return documents.get(id);
    }

    public synchronized WfDocument addDocument(DocumentDefinition definition) {
        DocumentClass documentClass = documentClassService.get(definition.getDocumentClassId());
        if (documentClass == null) {
            throw new IllegalArgumentException("No document class with id " + definition.getDocumentClassId());
        }
        Map<Long, Object> values = new HashMap<>();
        definition.getIndexes().forEach((indexId, value) -> {
            IndexType type = documentClass.getIndexes().stream().filter(i -> i.getId().equals(indexId))
                    .map(DocumentClassIndex::getType).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("No index " + indexId + " in " + documentClass.getName()));
            values.put(indexId, value instanceof String ? type.parse((String) value) : value);
        });
        Long id = nextId++;
        WfFile file = new WfFile(id, definition.getFileName(), documentClass, readAll(definition));
        WfDocument document = new WfDocument(id, file, values);
        documents.put(id, document);
        return document;
    }

    public void attachDocumentToProcess(WfDocument document, String userName, String processId, String activityId) {
        processDocuments.computeIfAbsent(processId, p -> new ArrayList<>()).add(document);
    }

    static byte[] readAll(DocumentDefinition definition) {
        try {
            return definition.getInputStream().readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
