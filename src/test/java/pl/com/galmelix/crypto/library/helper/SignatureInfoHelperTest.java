package pl.com.galmelix.crypto.library.helper;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class SignatureInfoHelperTest {

    /** The facades' signature report (SignatureLibrary.describeSignature): reading the signatures stops at FileUtils' table. */
    @Test
    void reportOfSignatureBytesStopsWhereTheSignaturesAreRead() {
        byte[] signature = "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"/>".getBytes(StandardCharsets.UTF_8);
        // The stop is expected in FileUtils, not the helper, so building the helper and starting
        // the report must succeed.
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.common.utils.FileUtils",
                () -> new SignatureInfoHelper().encodeFromBytes(signature, true));
    }
}
