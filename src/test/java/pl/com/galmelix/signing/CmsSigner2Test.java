package pl.com.galmelix.signing;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.ui.HiddenTable;

class CmsSigner2Test {

    /**
     * The ELN signer reads its 13-field XML record (XmlSignature), turns it into an AsnRecord and
     * signs it as CMS; it is a DocumentSigner and stops when its base loads its hidden table.
     */
    @Test
    void signingARecordStopsAtTheSignersBaseTable(@TempDir Path dir) {
        HiddenTable.assertStopsAt("pl.com.galmelix.signing.DocumentSigner",
                () -> new CmsSigner2().signStreamsWithProperties(new TransportSource("<record/>".getBytes()),
                        new UriTransport(dir.resolve("record.p7s").toUri()), new SigningProperties()));
    }
}
