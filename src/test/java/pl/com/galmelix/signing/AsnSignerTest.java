package pl.com.galmelix.signing;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.properties.SigningProperties;

/**
 * 009's parallel PKCS#7 signer (on 011's CmsSigner, twin of DocumentSigner2): adding a signature
 * to a signature file stops when its base loads its hidden message table.
 */
class AsnSignerTest {

    @Test
    void parallelSigningStopsAtTheSignersBaseTable(@TempDir Path dir) throws Exception {
        // The bytes 0x30 0x00 are an empty DER SEQUENCE, given as the signature file a signature
        // is added to.
        Path in = Files.write(dir.resolve("in.p7s"), new byte[] {0x30, 0});
        // The first argument is null, so only the existing signature file is given.
        assertStopsAt(DocumentSigner.class.getName(), () -> new AsnSigner()
                .signUris(null, in.toUri(), new SigningProperties()));
    }
}
