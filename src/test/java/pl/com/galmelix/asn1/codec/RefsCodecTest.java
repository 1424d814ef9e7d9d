package pl.com.galmelix.asn1.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.certificate.LinkWrapper;
import pl.com.galmelix.certificate.TaggedWrapper;

/** 001's OCSP identifier and hash choice read back through their own templates. */
class RefsCodecTest {

    @Test
    void ocspIdentifierRoundTrip() throws Exception {
        Name responder = new Name();
        responder.addCommonName("Test OCSP");
        byte[] byName = ASN1Util.encode(new TypedPairSequence(new LinkWrapper(responder), new GeneralizedTime(new Date(1700000000000L))));
        TypedPairSequence back = (TypedPairSequence) ASN1Util.decode(TypedPairSequence.getSpec(), byName);
        assertEquals(responder.getRFC1485(), ((LinkWrapper) back.getFirst()).getValue().getRFC1485());
        assertArrayEquals(byName, ASN1Util.encode(back));

        byte[] byKey = ASN1Util.encode(new TypedPairSequence(new TaggedWrapper(new OCTET_STRING(new byte[] {7, 7})), new GeneralizedTime(new Date(1700000000000L))));
        back = (TypedPairSequence) ASN1Util.decode(TypedPairSequence.getSpec(), byKey);
        assertArrayEquals(new byte[] {7, 7}, ((TaggedWrapper) back.getFirst()).getValue().toByteArray());
        assertArrayEquals(byKey, ASN1Util.encode(back));
    }

    @Test
    void hashChoiceWhateverTheConfig() throws Exception {
        String config = CodecHelper.getConfig();
        CodecHelper.setConfig(null);
        try {
            ChoiceWrapper hash = new ChoiceWrapper(new OCTET_STRING(new byte[] {1, 2}));
            assertArrayEquals(new byte[] {4, 2, 1, 2}, ASN1Util.encode(hash));
        } finally {
            CodecHelper.setConfig(config);
        }
    }
}
