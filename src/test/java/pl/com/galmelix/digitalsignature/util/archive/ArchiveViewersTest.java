package pl.com.galmelix.digitalsignature.util.archive;

import static pl.com.galmelix.digitalsignature.HiddenTables.assertStopsAt;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 026's preview viewers, each made as the viewer registry makes them (a {@code (boolean)}
 * constructor) and given a document of its kind.
 */
class ArchiveViewersTest {

    /**
     * One small XML document serves every viewer below. The ZIP test also writes it as an archive
     * entry.
     */
    private static final byte[] XML = "<?xml version=\"1.0\"?><a><b>text</b></a>".getBytes(StandardCharsets.UTF_8);

    @Test
    void registryStopsAtItsHiddenTable() {
        // The registry is reached through its shared instance, so loading that instance is what
        // stops.
        assertStopsAt(ExtensionViewerFactory.class.getName(), ExtensionViewerFactory::getInstance);
    }

    // 026's PDF preview and 031's, in the same package
    @Test
    void pdfPreviewsStopAtTheirHiddenTables() {
        assertStopsAt(PdfViewerPanel.class.getName(), () -> new PdfViewerPanel(true));
        assertStopsAt(PdfViewPanel.class.getName(), () -> new PdfViewPanel(true));
    }

    @Test
    void zipTreeStopsAtTheTreePanelsHiddenTable(@TempDir Path dir) throws IOException {
        Path zip = dir.resolve("docs.zip");
        // The try block closes the streams and so finishes the archive before the panel reads it
        // by path.
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out)) {
            zipOut.putNextEntry(new ZipEntry("folder/a.txt"));
            zipOut.write(XML);
        }
        // ZipTreePanel is expected to stop in ArchiveTreePanel rather than its own class, so that
        // name is given.
        assertStopsAt(ArchiveTreePanel.class.getName(), () -> new ZipTreePanel(false).loadText(zip.toString()));
    }

    @Test
    void textListAndHexViewersStopAtTheirHiddenTables() {
        assertStopsAt(TextViewer.class.getName(), () -> new TextViewer(false).loadBytes(XML, "text/plain"));
        assertStopsAt(ListViewer.class.getName(), () -> new ListViewer(false).loadBytes(XML, "text/xml"));
        // DefaultViewer is expected to stop in HexCellRenderer, not its own class. It is given no
        // content type.
        assertStopsAt(HexCellRenderer.class.getName(), () -> new DefaultViewer(false).loadBytes(XML, null));
    }
}
