package pl.com.galmelix.cert.issue;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

class CertIssuerTest {

    /** 003's attribute-certificate bench (build, sign and verify a request) stops where CertIssuer loads its labels. */
    @Test
    void issuingBenchStopsAtItsHiddenLabels() {
        // It runs with no arguments, and the stop is expected in CertIssuer itself.
        assertStopsAt(CertIssuer.class.getName(), () -> CertIssuer.main(new String[0]));
    }
}
