package pl.com.galmelix.trust;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.trustlist.TrustListHelper;

/**
 * 011's two trusted-list signature checks verify a list's XAdES signature with the built
 * VerifyingAdapter (SignatureHelper.decodeXmlSignatures). Both fill their message tables from
 * emptied literals, so a check stops when its class loads, before the list is read.
 */
class SignatureUtilsTest {

    private static final byte[] LIST = "<TrustServiceStatusList/>".getBytes();

    @Test
    void checkingATrustedListsSignatureStopsAtTheHiddenMessageTable() {
        assertStopsAt(SignatureUtils.class.getName(), () -> SignatureUtils.verifySignature(LIST, null));
        assertStopsAt(TrustListHelper.class.getName(), () -> TrustListHelper.verify(LIST, null));
    }
}
