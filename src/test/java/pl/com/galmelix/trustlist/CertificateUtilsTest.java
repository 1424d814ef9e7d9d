package pl.com.galmelix.trustlist;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

class CertificateUtilsTest {

    /** Hashing a trusted list's signing certificate stops where the TSL helpers load their hidden table. */
    @Test
    void hashingACertificateStopsAtItsHiddenTable() {
        assertStopsAt(CertificateUtils.class.getName(), () -> CertificateUtils.hashCertificate(null));
    }
}
