package pl.com.galmelix.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;

/**
 * The signature-policy value that 006's PKCS#7 signer adds as a signed attribute (SequenceValue:
 * the policy's OID and its optional qualifiers, read back as 017's PolicyQualifierInfo).
 */
class SequenceValueTest {

    private static final OBJECT_IDENTIFIER POLICY = new OBJECT_IDENTIFIER("1.2.3.4.5");
    private static final OBJECT_IDENTIFIER CPS = new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.2.1");

    @Test
    void aPolicyReadsBackWithAndWithoutQualifiers() throws Exception {
        SequenceValue bare = decode(new SequenceValue(POLICY));
        assertEquals(POLICY, bare.getHeader());
        // Without qualifiers the entries come back as an empty array, not null.
        assertEquals(0, bare.getEntries().length);

        // A qualifier is a SEQUENCE of its OID (the CPS qualifier) and an IA5String URI, wrapped
        // in an outer list.
        SEQUENCE qualifier = new SEQUENCE();
        qualifier.addElement(CPS);
        qualifier.addElement(new IA5String("http://localhost/cps"));
        SEQUENCE qualifiers = new SEQUENCE();
        qualifiers.addElement(qualifier);
        SequenceValue qualified = decode(new SequenceValue(POLICY, qualifiers));
        assertEquals(POLICY, qualified.getHeader());
        assertEquals(1, qualified.getEntries().length);
        assertEquals(CPS, qualified.getEntries()[0].getQualifierId());
    }

    /**
     * This encodes the value and decodes it again through SequenceValue's template.
     */
    private static SequenceValue decode(SequenceValue value) throws Exception {
        return (SequenceValue) ASN1Util.decode(SequenceValue.getTemplate(), ASN1Util.encode(value));
    }
}
