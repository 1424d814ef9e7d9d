package pl.com.galmelix.signing;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.properties.SigningProperties;

/**
 * 002's PKCS#7 counter-signer (a CmsSigner, twin of 011's CounterSigner): counter-signing a
 * signature file stops when its base loads its hidden message table.
 */
class SignedDataSignerTest {

    @Test
    void counterSigningStopsAtTheSignersBaseTable(@TempDir Path dir) throws Exception {
        // The bytes 0x30 0x00 are an empty DER SEQUENCE, given as the signature file to
        // counter-sign.
        Path in = Files.write(dir.resolve("in.p7s"), new byte[] {0x30, 0});
        // The expected stop is DocumentSigner, the common base, not SignedDataSigner itself.
        assertStopsAt(DocumentSigner.class.getName(), () -> new SignedDataSigner()
                .sign(in.toUri(), dir.resolve("out.p7s").toUri(), new SigningProperties()));
    }
}
