package pl.com.galmelix.asn13;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.codec.ChoiceWrapper;
import pl.com.galmelix.cache.TagOneWrapper;

/** 011's CRL reference (hash, then issuer, time and number) and OCSP identifier read back through their own templates. */
class RevocationRefsTest {

    @Test
    void crlReferenceRoundTrip() throws Exception {
        Name issuer = new Name();
        issuer.addCommonName("Test CA");
        byte[] hash = new byte[20];
        hash[0] = 7;
        byte[] der = ASN1Util.encode(new Pair(new ChoiceWrapper(new OCTET_STRING(hash)),
                new KeyValueRecord(issuer, new UTCTime(new Date(1700000000000L)), new INTEGER(42))));

        Pair back = (Pair) ASN1Util.decode(Pair.getDecoder(), der);

        assertArrayEquals(hash, ((OCTET_STRING) back.getFirst().getChoice()).toByteArray());
        assertEquals(issuer.getRFC1485(), back.getSecond().getKey().getRFC1485());
        assertEquals(42, back.getSecond().getExtra().intValue());
        assertArrayEquals(der, ASN1Util.encode(back));
    }

    @Test
    void ocspIdentifierRoundTrip() throws Exception {
        Name responder = new Name();
        responder.addCommonName("Test OCSP");
        byte[] der = ASN1Util.encode(new Couple(new TagOneWrapper(responder), new GeneralizedTime(new Date(1700000000000L))));

        Couple back = (Couple) ASN1Util.decode(Couple.getDecoder(), der);

        assertEquals(responder.getRFC1485(), ((TagOneWrapper) back.getFirst()).getValue().getRFC1485());
        assertArrayEquals(der, ASN1Util.encode(back));
    }
}
