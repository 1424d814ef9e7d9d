package pl.com.galmelix.signing;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.digitalsignature.HiddenTables;

class PadesSignerTest {

    /**
     * The facade's PAdES job: PadesSigner opens the PDF in its CryptoEngine (backends on 017's
     * SignedPdfReader) and signs the field's byte range as detached CMS. It is a DocumentSigner, so
     * it stops when that base loads its hidden message table.
     */
    @Test
    void signingAPdfStopsAtTheSignersBaseTable(@TempDir Path dir) throws Exception {
        // The file holds only a PDF header and an end marker, so it has a .pdf name and PDF marker
        // bytes but is not a full document.
        File pdf = Files.write(dir.resolve("data.pdf"), "%PDF-1.4\n%%EOF\n".getBytes()).toFile();
        SigningProperties properties = new SigningProperties();
        // PAdES_BES selects the PDF signature form; only the type is set, and the digest stays at
        // its default.
        properties.setSignatureType(SignatureType.PAdES_BES);
        HiddenTables.assertStopsAt("pl.com.galmelix.signing.DocumentSigner",
                () -> new PadesSigner().signFileWithProperties(pdf.toURI(), dir.resolve("signed.pdf").toUri(), properties));
    }
}
