package pl.com.galmelix.signing;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.ui.HiddenTable;

class CmsSigner3Test {

    /**
     * 011's request signer (an XML request read as 001's Message, turned into the SequenceRecord and
     * signed as CMS) is a DocumentSigner: it stops when its base loads its hidden message table.
     */
    @Test
    void signingARequestStopsAtTheSignersBaseTable(@TempDir Path dir) {
        HiddenTable.assertStopsAt("pl.com.galmelix.signing.DocumentSigner",
                () -> new CmsSigner3().signStreamsWithProperties(new TransportSource("<request/>".getBytes()),
                        new UriTransport(dir.resolve("request.p7s").toUri()), new SigningProperties()));
    }
}
