package pl.com.galmelix.asn1.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/** The certificate identifier structure of 019 through the real JSS library: encode, decode, round trip. */
class RevokedEntryTest {

    private static final OBJECT_IDENTIFIER SHA1 = new OBJECT_IDENTIFIER("1.3.14.3.2.26");

    @Test
    void encodesAndDecodesThroughJss() throws Exception {
        byte[] nameHash = {1, 2, 3, 4};
        byte[] keyHash = {5, 6, 7};
        // 4660 is 0x1234, a two-byte serial, so the INTEGER is longer than a single content byte.
        RevokedEntry entry = new RevokedEntry(new AlgorithmIdentifier(SHA1, new NULL()),
                new OCTET_STRING(nameHash), new OCTET_STRING(keyHash), new INTEGER(4660));

        byte[] der = ASN1Util.encode(entry);
        RevokedEntry back = (RevokedEntry) ASN1Util.decode(RevokedEntry.getCodec(), der);

        // Going by what was passed in, getSerial returns the name hash, getDate the key hash and
        // getReason the serial.
        assertEquals(SHA1, back.getName().getOID());
        assertArrayEquals(nameHash, back.getSerial().toByteArray());
        assertArrayEquals(keyHash, back.getDate().toByteArray());
        assertEquals(4660, back.getReason().intValue());
        assertArrayEquals(der, ASN1Util.encode(back));
    }

    @Test
    void rejectsAnotherStructure() {
        byte[] set = ASN1Util.encode(new SET());
        // An empty SET has tag 0x31, not SEQUENCE's 0x30, so the codec must refuse it instead of
        // reading fields.
        assertThrows(InvalidBERException.class, () -> ASN1Util.decode(RevokedEntry.getCodec(), set));
    }
}
