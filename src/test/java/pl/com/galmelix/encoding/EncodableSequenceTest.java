package pl.com.galmelix.encoding;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;

import pl.com.galmelix.asn1.AlgorithmIdentifier;

/** A time-stamp request (version, message imprint, nonce, certificate flag) reads back through its decoder. */
class EncodableSequenceTest {

    @Test
    void requestKeepsItsImprintAndOptionalParts() throws Exception {
        // A 32-byte digest matching the SHA-256 OID below. The first byte is set so the imprint
        // can be checked after decoding.
        byte[] hash = new byte[32];
        hash[0] = 9;
        AlgorithmIdentifier imprint = new AlgorithmIdentifier(
                new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.1")),
                new OCTET_STRING(hash));
        EncodableSequence request = new EncodableSequence(imprint);
        request.setSerialNumber(new INTEGER(77));
        request.setExtensionFlag(new BOOLEAN(true));

        byte[] der = ASN1Util.encode(request);
        EncodableSequence back = (EncodableSequence) ASN1Util.decode(EncodableSequence.getCodec(), der);
        assertArrayEquals(hash, back.getSubject().getParams().toByteArray());
        assertEquals(BigInteger.valueOf(77), back.getSerialNumber());
        assertTrue(back.getExtensionFlag().toBoolean());
        // The algorithm was never set, so it decodes as null.
        assertNull(back.getAlgorithm());
        // Re-encoding gives the same bytes, so no optional part is dropped or added on the way
        // through.
        assertArrayEquals(der, ASN1Util.encode(back));
    }
}
