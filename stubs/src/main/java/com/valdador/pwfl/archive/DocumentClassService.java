package com.valdador.pwfl.archive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the workflow platform's document class service (host of 013_esignature): the
 * classes it is given, looked up by id or name (null when none). The fetch paths ("indexes") are
 * accepted; indexes are always loaded.
 */
public class DocumentClassService {

    private final List<DocumentClass> classes;

    public DocumentClassService(DocumentClass... classes) {
        this.classes = new ArrayList<>(Arrays.asList(classes));
    }

    public DocumentClass get(Long id, String... fetch) {
        return classes.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
    }

    public List<DocumentClass> getAll() {
        return new ArrayList<>(classes);
    }

    public DocumentClass getDocumentClass(String name, String... fetch) {
        return classes.stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
    }
}
