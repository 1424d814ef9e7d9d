package pl.com.galmelix.xml.signing;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.digitalsignature.HiddenTables;

class XmlDocumentSignerTest {

    // 001's enveloped XAdES signer of an XML document takes its element names and XPath filters
    // from the signers' hidden tables: signing a document stops where the signer's base loads
    @Test
    void signingAnXmlDocumentStopsAtTheSignersHiddenTable(@TempDir Path dir) throws IOException {
        // ASCII content, so the platform charset used by getBytes does not change the bytes.
        Path data = Files.write(dir.resolve("data.xml"), "<doc><a>signed</a></doc>".getBytes());
        // The stop is expected in the base AbstractXadesSigner, which loads before
        // XmlDocumentSigner.
        HiddenTables.assertStopsAt(AbstractXadesSigner.class.getName(), () -> new XmlDocumentSigner()
                .sign(data.toUri(), dir.resolve("signed.xml").toUri(), new SigningProperties()));
    }
}
