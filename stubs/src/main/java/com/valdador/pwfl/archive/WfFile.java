package com.valdador.pwfl.archive;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an archive file on the workflow platform (host of 013_esignature): a name, a
 * document class and its versions, the newest last.
 */
public class WfFile {

    private final Long id;
    String fileName;
    private final DocumentClass documentClass;
    final List<WfFileVersion> versions = new ArrayList<>();

    WfFile(Long id, String fileName, DocumentClass documentClass, byte[] content) {
        this.id = id;
        this.fileName = fileName;
        this.documentClass = documentClass;
        versions.add(new WfFileVersion(content));
    }

    WfFileVersion newestVersion() {
        return versions.get(versions.size() - 1);
    }

    public Long getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return newestVersion().content.length;
    }

    public DocumentClass getDocumentClass() {
        return documentClass;
    }
}
