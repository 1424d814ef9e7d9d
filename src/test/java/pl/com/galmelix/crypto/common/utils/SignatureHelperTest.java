package pl.com.galmelix.crypto.common.utils;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class SignatureHelperTest {

    /** Reading a signature's tree starts on FileUtils' debug flag: its hidden table stops the job there. */
    @Test
    void readingSignatureTreeStopsAtFileUtilsTable() {
        // This is a minimal signature holding only a method and a value. The stop must come from
        // FileUtils, not from SignatureHelper or the XML parsing.
        byte[] xml = ("<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" Id=\"s1\"><ds:SignedInfo>"
                + "<ds:SignatureMethod Algorithm=\"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256\"/>"
                + "</ds:SignedInfo><ds:SignatureValue>AA==</ds:SignatureValue></ds:Signature>")
                .getBytes(StandardCharsets.UTF_8);
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.common.utils.FileUtils",
                () -> SignatureHelper.getSignatureTree(xml));
    }
}
