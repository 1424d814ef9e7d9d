package pl.com.galmelix.asn1.types;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.KeyValuePair;

/** The CRL reference a CAdES signer writes (hash, issuer, time, number) reads back through its templates. */
class PairedSequenceTemplateTest {

    @Test
    void crlReferenceReadsBackWithBothHashForms() throws Exception {
        Name issuer = new Name();
        issuer.addCommonName("Test CA");
        // A 20-byte bare hash with a nonzero first byte; the algorithm-and-value form below uses
        // 32 bytes.
        byte[] hash = new byte[20];
        hash[0] = 7;
        PairedSequence ref = new PairedSequence(new ChoiceValue(new OCTET_STRING(hash)),
                new EnvelopeSequence(issuer, new UTCTime(new Date(1700000000000L)), new INTEGER(42)));

        PairedSequence back = (PairedSequence) ASN1Util.decode(PairedSequence.getInstance(), ASN1Util.encode(ref));
        // getFirst gives the choice and getContent the chosen alternative, here the bare OCTET
        // STRING.
        assertArrayEquals(hash, ((OCTET_STRING) back.getFirst().getContent()).toByteArray());
        assertEquals(BigInteger.valueOf(42), back.getSecond().getValue());
        // 1700000000000 ms reads back as 1700000000 s, because UTCTime keeps whole seconds only.
        assertEquals(1700000000L, back.getSecond().getKey().toDate().getTime() / 1000);
        assertArrayEquals(ASN1Util.encode(ref), ASN1Util.encode(back));

        // the other hash form (algorithm and value), with no issuer part
        KeyValuePair pair = new KeyValuePair(new AlgorithmIdentifier(new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.1")),
                new OCTET_STRING(new byte[32]));
        back = (PairedSequence) ASN1Util.decode(PairedSequence.getInstance(),
                ASN1Util.encode(new PairedSequence(new ChoiceValue(pair), null)));
        assertTrue(back.getFirst().getContent() instanceof KeyValuePair);
        assertNull(back.getSecond());
    }

    @Test
    void revocationValuesKeepWhichPartIsPresent() throws Exception {
        SEQUENCE ocsp = new SEQUENCE();
        ocsp.addElement(new OCTET_STRING(new byte[] { 1, 2 }));
        // Only the middle of three optional parts is given, the outer two null; re-encoding must
        // keep it in that place.
        TripleSequence values = new TripleSequence(null, ocsp, null);
        byte[] der = ASN1Util.encode(values);
        TripleSequence back = (TripleSequence) ASN1Util.decode(TripleSequence.getInstance(), der);
        assertArrayEquals(der, ASN1Util.encode(back));
        assertEquals(1, back.getContainer().size());
    }
}
