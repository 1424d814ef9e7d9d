package com.valdador.pwfl.archive;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the workflow platform's archive document class (host of 013_esignature): an id, a
 * name and the index definitions, always loaded.
 */
public class DocumentClass {

    private final Long id;
    private final String name;
    private final Set<DocumentClassIndex> indexes = new LinkedHashSet<>();

    public DocumentClass(Long id, String name, DocumentClassIndex... indexes) {
        this.id = id;
        this.name = name;
        this.indexes.addAll(java.util.Arrays.asList(indexes));
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Set<DocumentClassIndex> getIndexes() {
        return indexes;
    }
}
