package pl.com.galmelix.signing;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.ui.HiddenTable;

class DocumentSignerTest {

    /** Signing a file as PKCS#7 stops when the signer loads its hidden message table. */
    @Test
    void signingAFileStopsAtTheSignersTable(@TempDir Path dir) throws Exception {
        File data = Files.write(dir.resolve("data.txt"), "to be signed".getBytes()).toFile();
        SigningProperties properties = new SigningProperties();
        // The type and digest are set explicitly, so the run takes the PKCS#7 path with SHA-256
        // rather than the defaults.
        properties.setSignatureType(SignatureType.PKCS7);
        properties.setDigestAlgorithm(SupportedDigestAlgorithm.SHA256);
        // The output file is only named here; it is not created before the call.
        HiddenTable.assertStopsAt("pl.com.galmelix.signing.DocumentSigner",
                () -> new DocumentSigner().signFileWithProperties(data.toURI(), dir.resolve("data.p7s").toUri(), properties));
    }
}
