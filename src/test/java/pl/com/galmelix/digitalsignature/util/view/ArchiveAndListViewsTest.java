package pl.com.galmelix.digitalsignature.util.view;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 021's ZIP tree and XML list views, given a made archive and document: each stops when it loads its hidden table. */
class ArchiveAndListViewsTest {

    @Test
    void zipTreeStopsAtTheArchiveTreeBaseHiddenTable(@TempDir Path dir) throws Exception {
        Path zip = dir.resolve("docs.zip");
        // The try block closes the streams, which finishes the archive before the panel reads it.
        try (OutputStream file = Files.newOutputStream(zip); ZipOutputStream out = new ZipOutputStream(file)) {
            out.putNextEntry(new ZipEntry("docs/a.txt"));
            out.write("hello".getBytes());
        }
        // This panel takes the path through setValue and is expected to stop in ArchiveTreePanel.
        assertStopsAt(ArchiveTreePanel.class.getName(), () -> new ZipTreePanel(false).setValue(zip.toString()));
    }

    @Test
    void xmlListStopsAtItsHiddenTable() {
        byte[] xml = "<?xml version=\"1.0\"?><doc><a>1</a></doc>".getBytes();
        assertStopsAt(ListViewer.class.getName(), () -> new ListViewer(false).loadData(xml));
    }
}
