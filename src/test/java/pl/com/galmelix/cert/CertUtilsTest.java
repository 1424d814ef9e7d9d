package pl.com.galmelix.cert;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.cert.Extension;

/**
 * The certificate utilities read the URIs of a certificate's CRL distribution points (the names
 * decoded by the build's GeneralName). CertUtils fills its string table (the OIDs it compares)
 * from an emptied literal, so reading an extension stops when the class loads.
 */
class CertUtilsTest {

    @Test
    void readingTheCrlUrisOfAnExtensionStopsAtTheHiddenStringTable() {
        Extension crlPoints = new Extension(new OBJECT_IDENTIFIER("2.5.29.31"), false,
                new OCTET_STRING(new byte[] {0x30, 0x00}));
        assertStopsAt(CertUtils.class.getName(), () -> CertUtils.getCrlUris(crlPoints));
    }
}
