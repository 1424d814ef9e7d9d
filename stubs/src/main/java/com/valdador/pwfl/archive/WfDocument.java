package com.valdador.pwfl.archive;

import java.util.Map;

/**
 * Stand-in for an archive document on the workflow platform (host of 013_esignature). Each
 * document holds one file, under the same id, and its index values by index id.
 */
public class WfDocument {

    private final Long id;
    private final WfFile file;
    final Map<Long, Object> indexValues;

    WfDocument(Long id, WfFile file, Map<Long, Object> indexValues) {
        this.id = id;
        this.file = file;
        this.indexValues = indexValues;
    }

    public Long getId() {
        return id;
    }

    public WfFile getFile() {
        return file;
    }

    public Object getIndexValue(Long indexId) {
        return indexValues.get(indexId);
    }
}
