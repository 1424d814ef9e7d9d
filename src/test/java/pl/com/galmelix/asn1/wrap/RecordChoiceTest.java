package pl.com.galmelix.asn1.wrap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.codec.ResultSequence;

/** 003's revocation reference: the hash choice decodes to the ChoiceWrapper its record holds. */
class RecordChoiceTest {

    @Test
    void recordReadsBackWithItsHashChoice() throws Exception {
        Name issuer = new Name();
        issuer.addCommonName("CA");
        // The hash choice holds a sequence of the SHA-256 algorithm identifier and a two-byte
        // digest, so decoding has to pick the sequence branch.
        ChoiceWrapper hash = new ChoiceWrapper(new ResultSequence(
                new AlgorithmIdentifier(new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.1")), new OCTET_STRING(new byte[] {1, 2})));
        byte[] der = ASN1Util.encode(new PairRecord(hash, new KeyedEntry(issuer, new UTCTime(new Date()), new INTEGER(3))));

        PairRecord read = (PairRecord) ASN1Util.decode(PairRecord.getFactory(), der);

        // The choice must come back as a ResultSequence, not as a generic element.
        assertEquals(ResultSequence.class, read.getFirst().getValue().getClass());
        assertEquals(3, read.getSecond().getSecond().intValue());
        // Re-encoding must give the same bytes. The current time is fine here because only the
        // encoded form is compared.
        assertArrayEquals(der, ASN1Util.encode(read));
    }
}
