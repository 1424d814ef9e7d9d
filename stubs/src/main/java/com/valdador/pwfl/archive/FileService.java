package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.util.DocumentDefinition;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Stand-in for the workflow platform's archive file service (host of 013_esignature), over the
 * in-memory archive of DocumentService. A file is checked out for editing, then checked in with a
 * new version (and the definition's file name); checkIn answers the file's id, which is also its
 * document's id.
 */
public class FileService {

    private final DocumentService documentService;

    public FileService(DocumentService documentService) {
        this.documentService = documentService;
    }

    public WfFile getFile(Long fileId, String... fetch) {
        WfDocument document = documentService.documents.get(fileId);
        return document == null ? null : document.getFile();
    }

    public WfFileVersion getVersionForFile(Long fileId) {
        return existing(fileId).newestVersion();
    }

    public InputStream getFileInputStream(Long fileId) {
        return new ByteArrayInputStream(existing(fileId).newestVersion().content);
    }

    public void checkOut(Long fileId, String userName) {
        WfFileVersion version = existing(fileId).newestVersion();
        if (version.state == WfFileVersion.State.STATE_EDIT) {
            throw new IllegalStateException("File " + fileId + " is already checked out");
        }
        version.state = WfFileVersion.State.STATE_EDIT;
    }

    public void cancelCheckOut(Long fileId) {
        existing(fileId).newestVersion().state = WfFileVersion.State.STATE_CHECKED_IN;
    }

    public Long checkIn(DocumentDefinition definition, Long fileId, String comment) {
        WfFile file = existing(fileId);
        if (file.newestVersion().state != WfFileVersion.State.STATE_EDIT) {
            throw new IllegalStateException("File " + fileId + " is not checked out");
        }
        file.newestVersion().state = WfFileVersion.State.STATE_CHECKED_IN;
        file.versions.add(new WfFileVersion(DocumentService.readAll(definition)));
        if (definition.getFileName() != null) {
            file.fileName = definition.getFileName();
        }
        return fileId;
    }

    private WfFile existing(Long fileId) {
        WfFile file = getFile(fileId);
        if (file == null) {
            throw new IllegalArgumentException("No file with id " + fileId);
        }
        return file;
    }
}
