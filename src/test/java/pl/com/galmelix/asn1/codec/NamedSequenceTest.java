package pl.com.galmelix.asn1.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkix.primitive.Name;

/** The CRL identifier of the CAdES revocation references, through the real JSS library. */
class NamedSequenceTest {

    private static Name issuer() throws Exception {
        Name name = new Name();
        name.addCountryName("PL");
        name.addCommonName("Test CA");
        return name;
    }

    @Test
    void crlIdentifierRoundTrip() throws Exception {
        // A whole-second instant inside UTCTime's two-digit-year range, so the value read back
        // compares cleanly.
        Date issued = new Date(1700000000000L);
        byte[] der = ASN1Util.encode(new NamedSequence(issuer(), new UTCTime(issued), new INTEGER(42)));

        NamedSequence back = (NamedSequence) ASN1Util.decode(NamedSequence.getSpec(), der);

        // Names are compared through their RFC 1485 strings because the decoded Name is a separate
        // object.
        assertEquals(issuer().getRFC1485(), back.getSubject().getRFC1485());
        assertEquals(issued.getTime() / 1000, back.getExtension().toDate().getTime() / 1000); // UTCTime holds seconds
        assertEquals(42, back.getValue().intValue());
        // Re-encoding the decoded value must give identical DER, so no field is normalised or
        // reordered on the way.
        assertArrayEquals(der, ASN1Util.encode(back));
    }

    @Test
    void crlNumberIsOptional() throws Exception {
        // With a null number the optional field is left out of the encoding and decodes back to
        // null.
        byte[] der = ASN1Util.encode(new NamedSequence(issuer(), new UTCTime(new Date(1700000000000L)), null));

        NamedSequence back = (NamedSequence) ASN1Util.decode(NamedSequence.getSpec(), der);

        assertNull(back.getValue());
        assertArrayEquals(der, ASN1Util.encode(back));
    }
}
