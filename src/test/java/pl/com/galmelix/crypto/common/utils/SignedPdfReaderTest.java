package pl.com.galmelix.crypto.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

/** The PDF job's reader (iText 2): it reads a document's signatures, and stops where PDF signing needs its hidden names. */
class SignedPdfReaderTest {

    @Test
    void readsAPdfAndStopsWhereSigningNeedsItsHiddenNames() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, pdf);
        document.open();
        document.add(new Paragraph("Umowa"));
        document.close();

        SignedPdfReader reader = new SignedPdfReader(pdf.toByteArray());
        // A freshly written one-paragraph PDF has no signatures.
        assertTrue(reader.getSignatureNames2().isEmpty());
        // PdfSigner's first step: the work directory is a system property whose name is hidden
        IllegalArgumentException stop = assertThrows(IllegalArgumentException.class,
                () -> reader.beginSigning("Jan Kowalski", null));
        // System.getProperty throws this exact message for an empty key, which places the stop at
        // the work-directory property lookup.
        assertEquals("key can't be empty", stop.getMessage());
    }
}
