package pl.com.galmelix.digitalsignature.util.view;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 021's ZIP tree, given a made archive: it stops when its archive tree base loads its hidden table. */
class ZipTreePanelTest {

    @Test
    void zipTreeStopsAtTheArchiveTreeBaseHiddenTable(@TempDir Path dir) throws Exception {
        Path zip = dir.resolve("docs.zip");
        try (OutputStream file = Files.newOutputStream(zip); ZipOutputStream out = new ZipOutputStream(file)) {
            out.putNextEntry(new ZipEntry("docs/a.txt"));
            out.write("hello".getBytes());
        }
        assertStopsAt(ArchiveTreePanel.class.getName(), () -> new ZipTreePanel(false).setValue(zip.toString()));
    }
}
