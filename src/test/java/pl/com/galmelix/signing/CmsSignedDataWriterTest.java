package pl.com.galmelix.signing;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.digitalsignature.HiddenTables;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportResource;

class CmsSignedDataWriterTest {

    // 009's CAdES signer of the SHA-1 form (the facade's ELS signer, on 001's verification.CmsSigner):
    // signing a stream stops where that base loads its hidden message table
    @Test
    void signingAStreamStopsAtTheSignersBaseTable() {
        // Everything stays in memory, with a byte resource in and an OutputData out, so no files
        // are needed; the expected base is named by string.
        HiddenTables.assertStopsAt("pl.com.galmelix.verification.CmsSigner", () -> new CmsSignedDataWriter()
                .signStreams(new TransportResource("signed".getBytes()), new OutputData(), new SigningProperties()));
    }
}
