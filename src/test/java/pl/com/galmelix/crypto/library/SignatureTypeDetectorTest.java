package pl.com.galmelix.crypto.library;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** 011's signature-format detector: telling a signature's format stops where its hidden markers load. */
class SignatureTypeDetectorTest {

    @Test
    void detectingAnXmlSignatureStopsAtTheDetectorsHiddenTable() {
        // This is just an empty Signature element in the XML-DSig namespace, because the static
        // detectType loads the detector before the bytes matter.
        byte[] xml = "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"/>".getBytes(StandardCharsets.UTF_8);
        assertStopsAt(SignatureTypeDetector.class.getName(), () -> SignatureTypeDetector.detectType(xml));
    }
}
