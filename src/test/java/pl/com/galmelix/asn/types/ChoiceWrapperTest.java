package pl.com.galmelix.asn.types;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/** 017's certificate hash choice: a bare hash or the algorithm with its hash reads back in its own form. */
class ChoiceWrapperTest {

    @Test
    void hashChoiceReadsBackInBothForms() throws Exception {
        PlainEnvelope digest = new PlainEnvelope(new AlgorithmIdentifier(new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.1")),
                new OCTET_STRING(new byte[32]));
        ASN1Value back = ASN1Util.decode(ChoiceWrapper.getDecoder(), ASN1Util.encode(new ChoiceWrapper(digest)));
        assertTrue(back instanceof PlainEnvelope);
        // Re-wrapping the decoded value must encode to the very bytes of the bare digest, so the
        // choice adds no tag of its own around its alternative.
        assertArrayEquals(ASN1Util.encode(digest), ASN1Util.encode(new ChoiceWrapper(back)));

        byte[] hash = {1, 2, 3};
        // A bare OCTET STRING goes through the same decoder, so the choice tells the two forms
        // apart by their outer tag alone.
        back = ASN1Util.decode(ChoiceWrapper.getDecoder(), ASN1Util.encode(new OCTET_STRING(hash)));
        assertArrayEquals(hash, ((OCTET_STRING) new ChoiceWrapper(back).getDelegate()).toByteArray());

        // any other type is refused
        assertThrows(IllegalArgumentException.class, () -> new ChoiceWrapper(new INTEGER(1)));
    }
}
