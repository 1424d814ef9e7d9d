package com.valdador.pwfl.search;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the workflow platform's paged search result (host of 013_esignature): one page of
 * data and the total count.
 */
public class CountedResult<T> {

    private long total;
    private List<T> data = Collections.emptyList();

    public CountedResult() {
    }

    public CountedResult(long total, List<T> data) {
        this.total = total;
        this.data = data;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
