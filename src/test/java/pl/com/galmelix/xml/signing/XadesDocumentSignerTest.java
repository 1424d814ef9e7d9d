package pl.com.galmelix.xml.signing;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.digitalsignature.HiddenTables;

class XadesDocumentSignerTest {

    // 001's XAdES signer (attached, detached, enveloped, parallel and counter forms, the signing
    // facade's XadesSigner2): signing a file stops where the signers' base loads its hidden table
    @Test
    void signingAFileAsXadesStopsAtTheSignersHiddenTable(@TempDir Path dir) throws IOException {
        // getBytes uses the platform charset, which makes no difference for this ASCII content.
        Path data = Files.write(dir.resolve("data.txt"), "signed".getBytes());
        // The signer used is XmlSigner, yet the stop is expected in its base AbstractXadesSigner,
        // which is initialized first.
        HiddenTables.assertStopsAt(AbstractXadesSigner.class.getName(), () -> new XmlSigner()
                .signDocument(data.toUri(), dir.resolve("data.xml").toUri(), new SigningProperties()));
    }
}
