package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.search.IndexFilter;
import com.valdador.pwfl.search.CountedResult;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the workflow platform's document search (host of 013_esignature), over the
 * in-memory archive of DocumentService. A limit of 0 means no limit.
 */
public class DocumentFinder {

    private final DocumentService documentService;

    public DocumentFinder(DocumentService documentService) {
        this.documentService = documentService;
    }

    public List<WfDocument> getDocumentsFromProcessAndClass(String processId, String documentClassName, String... fetch) {
        return documentService.processDocuments.getOrDefault(processId, Collections.emptyList()).stream()
                .filter(d -> d.getFile().getDocumentClass().getName().equals(documentClassName))
                .collect(Collectors.toList());
    }

    public CountedResult<WfDocument> findByIndexes(Long documentClassId, List<IndexFilter> filters, String orderBy, int start, int limit) {
        List<WfDocument> found = documentService.documents.values().stream()
                .filter(d -> d.getFile().getDocumentClass().getId().equals(documentClassId))
                .filter(d -> filters.stream().allMatch(f -> f.matches(d)))
                .collect(Collectors.toList());
        int end = limit == 0 ? found.size() : Math.min(found.size(), start + limit);
        return new CountedResult<>(found.size(), found.subList(Math.min(start, end), end));
    }
}
