package pl.com.galmelix.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** List helpers. */
public final class CollectionHelper {

    private CollectionHelper() {
    }

    /** Sorts the list in place with the comparator (stable). */
    public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
        // Collections.sort is a stable merge sort, so elements that compare equal keep their
        // order.
        Collections.sort(list, comparator);
    }
}
