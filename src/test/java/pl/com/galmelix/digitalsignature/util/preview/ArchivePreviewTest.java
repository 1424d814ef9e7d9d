package pl.com.galmelix.digitalsignature.util.preview;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 020's ZIP preview, given a made archive: it stops when its archive tree base loads its hidden table. */
class ArchivePreviewTest {

    @Test
    void zipPreviewStopsAtTheArchiveViewersHiddenTable(@TempDir Path dir) throws Exception {
        Path zip = dir.resolve("docs.zip");
        // The try block closes the streams, which finishes the archive before the viewer opens it.
        try (OutputStream file = Files.newOutputStream(zip); ZipOutputStream out = new ZipOutputStream(file)) {
            out.putNextEntry(new ZipEntry("docs/a.txt"));
            out.write("hello".getBytes());
        }
        // The expected stop is in ArchiveViewer, not ZipArchiveViewer itself.
        assertStopsAt(ArchiveViewer.class.getName(), () -> new ZipArchiveViewer(false).openPath(zip.toString()));
    }
}
