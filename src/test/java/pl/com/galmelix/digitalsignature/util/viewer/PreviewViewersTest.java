package pl.com.galmelix.digitalsignature.util.viewer;

import static pl.com.galmelix.digitalsignature.HiddenTables.assertStopsAt;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 023's preview viewers, each made as its registry makes them (a {@code (boolean)} constructor) and
 * given a document of its kind.
 */
class PreviewViewersTest {

    private static final byte[] XML = "<?xml version=\"1.0\"?><a><b>text</b></a>".getBytes(StandardCharsets.UTF_8);

    @Test
    void registryStopsAtItsHiddenTable() {
        // The registry is reached through its shared instance, so loading that instance is what
        // stops.
        assertStopsAt(ExtensionRegistry.class.getName(), ExtensionRegistry::getInstance);
    }

    @Test
    void pdfPreviewStopsAtItsHiddenTable() {
        assertStopsAt(PdfViewPanel.class.getName(), () -> new PdfViewPanel(true));
    }

    @Test
    void zipTreeStopsAtTheTreePanelsHiddenTable(@TempDir Path dir) throws IOException {
        Path zip = dir.resolve("docs.zip");
        // The try block closes the streams, which finishes the archive before the panel reads it
        // by path.
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out)) {
            zipOut.putNextEntry(new ZipEntry("folder/a.xml"));
            zipOut.write(XML);
        }
        // ZipViewPanel is expected to stop in ArchiveViewPanel, not in its own class.
        assertStopsAt(ArchiveViewPanel.class.getName(), () -> new ZipViewPanel(false).loadText(zip.toString()));
    }

    @Test
    void imageTextListAndHexViewersStopAtTheirHiddenTables() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 20 x 10 PNG written by ImageIO, so the image viewer receives a decodable image.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        assertStopsAt(ImagePreview.class.getName(), () -> new ImagePreview(false).loadSignature(png.toByteArray(),
                "image.png"));
        assertStopsAt(TextViewPanel2.class.getName(), () -> new TextViewPanel2(false).loadSignature(XML, "a.txt"));
        assertStopsAt(ListViewPanel.class.getName(), () -> new ListViewPanel(false).loadSignature(XML, "a.xml"));
        // The same XML goes to the hex table under a .bin name.
        assertStopsAt(TableViewPanel.class.getName(), () -> new TableViewPanel(false).loadSignature(XML, "a.bin"));
    }
}
