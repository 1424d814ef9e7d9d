package com.valdador.pwfl.archive.search;

import com.valdador.pwfl.archive.WfDocument;

import java.util.Date;
import java.util.Objects;

/**
 * Stand-in for the workflow platform's "index equals value" filter (host of 013_esignature). Dates
 * match by their instant.
 */
public class SimpleIndexFilter implements IndexFilter {

    private final Long indexId;
    private final Object value;

    public SimpleIndexFilter(Long indexId, Object value) {
        this.indexId = indexId;
        this.value = value;
    }

    @Override
    public boolean matches(WfDocument document) {
        Object stored = document.getIndexValue(indexId);
        if (stored instanceof Date && value instanceof Date) {
            return ((Date) stored).getTime() == ((Date) value).getTime();
        }
        return Objects.equals(stored, value);
    }
}
