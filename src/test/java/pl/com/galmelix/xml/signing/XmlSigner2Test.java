package pl.com.galmelix.xml.signing;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.digitalsignature.HiddenTables;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportResource;

class XmlSigner2Test {

    // 001's XAdES signer for a key on a token (ProviderAdapter signs a certificate request with it):
    // signing stops where the signers' base loads its hidden table
    @Test
    void signingWithATokenKeyStopsAtTheSignersHiddenTable() {
        // A blank TokenDescription and an empty OutputData; the test only checks that signing
        // stops in the base AbstractXadesSigner.
        HiddenTables.assertStopsAt(AbstractXadesSigner.class.getName(), () -> new XmlSigner2(new TokenDescription())
                .sign(new TransportResource("<request/>".getBytes()), new OutputData(), new SigningProperties()));
    }
}
