package pl.com.galmelix.asn1;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

/** Reading a stored revocation-status response (the local store's OCSP entries) stops at the status names' hidden table. */
class CertificateEntryTest {

    @Test
    void readingAResponseStopsAtTheStatusTable() {
        // Status is named by a string, so the test names it without a class literal.
        HiddenTable.assertStopsAt("pl.com.galmelix.asn1.Status",
                () -> org.mozilla.jss.asn1.ASN1Util.decode(CertificateEntry.getTemplate(), new byte[] { 0x30, 0x03, 0x0a, 0x01, 0x00 }));
    }
}
