package com.valdador.pwfl.archive;

/**
 * Stand-in for the workflow platform's index definition of a document class (host of
 * 013_esignature).
 */
public class DocumentClassIndex {

    private final Long id;
    private final String name;
    private final IndexType type;

    public DocumentClassIndex(Long id, String name, IndexType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public IndexType getType() {
        return type;
    }
}
