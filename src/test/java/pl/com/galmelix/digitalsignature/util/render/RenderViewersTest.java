package pl.com.galmelix.digitalsignature.util.render;

import static pl.com.galmelix.digitalsignature.HiddenTables.assertStopsAt;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 030's preview viewers, each made with its {@code (boolean)} constructor and given a document of its kind. */
class RenderViewersTest {

    /**
     * Plain text with line breaks. The jar entry below carries these same bytes, not a class file.
     */
    private static final byte[] TEXT = "first line\nsecond line\n".getBytes(StandardCharsets.UTF_8);

    @Test
    void jarTreeStopsAtTheTreePanelsHiddenTable(@TempDir Path dir) throws IOException {
        Path jar = dir.resolve("lib.jar");
        // The try block closes the streams, which finishes the jar before the viewer opens it by
        // path.
        try (OutputStream out = Files.newOutputStream(jar); JarOutputStream jarOut = new JarOutputStream(out)) {
            jarOut.putNextEntry(new JarEntry("pl/example/A.class"));
            jarOut.write(TEXT);
        }
        // JarViewer is expected to stop in SignatureTreePanel, not in its own class.
        assertStopsAt(SignatureTreePanel.class.getName(), () -> new JarViewer(false).open(jar.toString()));
    }

    @Test
    void textAndHexViewersStopAtTheirHiddenTables() {
        assertStopsAt(TextViewer.class.getName(), () -> new TextViewer(false).openData(TEXT, "a.txt"));
        // DataHolder is expected to stop in HexTableModel, not in its own class.
        assertStopsAt(HexTableModel.class.getName(), () -> new DataHolder(false).openData(TEXT, "a.bin"));
    }

    @Test
    void pdfPreviewStopsAtItsHiddenTable() {
        assertStopsAt(PdfViewPanel.class.getName(), () -> new PdfViewPanel(true));
    }
}
