package pl.com.galmelix.digitalsignature.util.preview;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Each constructor fails while its class loads. A failing static initializer surfaces as
 * ExceptionInInitializerError, so the cause is what gets checked.
 */
class PreviewsTest {

    // 020's image and RTF previews (the twins of 022's panels) load their hidden string tables first
    @Test
    void imageAndRtfPreviewsStopWhenTheirStringTableLoads() {
        // A StringIndexOutOfBoundsException as the cause shows the stop came from reading the
        // string table.
        assertInstanceOf(StringIndexOutOfBoundsException.class,
                assertThrows(ExceptionInInitializerError.class, () -> new ImagePreview(true)).getCause());
        assertInstanceOf(StringIndexOutOfBoundsException.class,
                assertThrows(ExceptionInInitializerError.class, () -> new RtfPreview(true)).getCause());
    }

    // 020's PDF preview (the host of SignatureSelectionView, with its expiry notice) loads its hidden table first
    @Test
    void pdfPreviewStopsWhenItsStringTableLoads() {
        assertInstanceOf(StringIndexOutOfBoundsException.class,
                assertThrows(ExceptionInInitializerError.class, () -> new PdfSignatureViewer(true)).getCause());
    }
}
