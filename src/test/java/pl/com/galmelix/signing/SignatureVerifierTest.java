package pl.com.galmelix.signing;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/**
 * The CMS signer-info verifier that the verifying adapter and the PDF verifier extend: verifying
 * stops where the certificate utilities it checks the chain with load their hidden table.
 */
class SignatureVerifierTest {

    @Test
    void verifyingASignerInfoStopsAtTheCertificateUtilitiesTable() {
        // A null signer info is enough, because the certificate utilities' table has to load
        // before the signer info is examined.
        assertStopsAt("pl.com.galmelix.cert.CertificateUtils", () -> new SignatureVerifier().verify(null));
    }
}
