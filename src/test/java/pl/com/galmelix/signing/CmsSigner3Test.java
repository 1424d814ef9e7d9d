package pl.com.galmelix.signing;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.digitalsignature.HiddenTables;

class CmsSigner3Test {

    /**
     * 011's certificate-structure signers read an XML request (ELS: 001's Message as a SequenceRecord;
     * ELD: xml.site.Site as a TbsCertificate; ELN: xml.signature.XmlSignature as an AsnRecord) and
     * sign it as CMS. Each is a DocumentSigner: it stops when its base loads its hidden message table.
     */
    @Test
    void signingARequestStopsAtTheSignersBaseTable(@TempDir Path dir) {
        // Each signer gets a request of its own kind and its own output file in the temporary
        // folder, so the three runs share nothing.
        HiddenTables.assertStopsAt("pl.com.galmelix.signing.DocumentSigner",
                () -> new CmsSigner3().signStreamsWithProperties(new TransportSource("<request/>".getBytes()),
                        new UriTransport(dir.resolve("request.p7s").toUri()), new SigningProperties()));
        // CmsSigner, like CmsSigner3 and CmsSigner2, has to stop at the DocumentSigner base, not
        // at a table of its own.
        HiddenTables.assertStopsAt("pl.com.galmelix.signing.DocumentSigner",
                () -> new CmsSigner().signStreamsWithProperties(new TransportSource("<site/>".getBytes()),
                        new UriTransport(dir.resolve("site.p7s").toUri()), new SigningProperties()));
        HiddenTables.assertStopsAt("pl.com.galmelix.signing.DocumentSigner",
                () -> new CmsSigner2().signStreamsWithProperties(new TransportSource("<record/>".getBytes()),
                        new UriTransport(dir.resolve("record.p7s").toUri()), new SigningProperties()));
    }
}
