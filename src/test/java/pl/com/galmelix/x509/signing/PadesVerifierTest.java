package pl.com.galmelix.x509.signing;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class PadesVerifierTest {

    // the PAdES verifier (LTV: the PDF's DSS data, document time stamps) names its messages and the
    // time-stamp attribute OIDs in its hidden table, so verifying stops where that table loads
    @Test
    void verifyingAPdfSignatureStopsAtTheVerifiersTable() {
        // The null arguments are never reached: constructing the verifier already initializes the
        // class the assertion names.
        HiddenTable.assertStopsAt(PadesVerifier.class.getName(),
                () -> new PadesVerifier().verifyPdfSignature(null, "1", null));
    }
}
