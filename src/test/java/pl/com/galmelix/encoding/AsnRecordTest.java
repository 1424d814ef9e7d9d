package pl.com.galmelix.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTF8String;

class AsnRecordTest {

    /**
     * Every field is set, including the four optional ones. The version alone decides which of
     * them are written.
     */
    private static AsnRecord record(int version) throws Exception {
        SEQUENCE issuer = new SEQUENCE();
        issuer.addElement(new UTF8String("a"));
        issuer.addElement(new UTF8String("b"));
        SEQUENCE validity = new SEQUENCE();
        validity.addElement(new UTF8String("v"));
        // The issuer holds two strings and validity holds one, so the indexes read back below are
        // 1 and 0.
        return new AsnRecord(new INTEGER(version), new PrintableString("alg"), new UTF8String("7"), issuer, validity,
                new PrintableString("subject"), new PrintableString("key"), new GeneralizedTime(new Date(0)),
                new GeneralizedTime(new Date(1000)), new UTF8String("n"), new OBJECT_IDENTIFIER("1.2.3"),
                new BIT_STRING(new byte[] {1}, 0), new OCTET_STRING(new byte[] {2}));
    }

    /** The ELN record is read back by position; its four optional fields are written only in version 4. */
    @Test
    void recordReadsBackAndKeepsOptionalFieldsOnlyInVersion4() throws Exception {
        // The record goes through DER and back with its own decoder, and its fields are matched by
        // position.
        AsnRecord v4 = (AsnRecord) ASN1Util.decode(AsnRecord.getDecoder(), ASN1Util.encode(record(4)));
        assertEquals(2, v4.getIssuerArray().length);
        assertEquals("b", v4.getIssuerArray()[1].toString());
        assertEquals("1.2.3", v4.getExtensions().toDottedString());
        assertEquals(2, v4.getTrailer().toByteArray()[0]);

        AsnRecord v3 = (AsnRecord) ASN1Util.decode(AsnRecord.getDecoder(), ASN1Util.encode(record(3)));
        assertEquals("v", v3.getValidityArray()[0].toString());
        // The nonce and MAC were set but version 3 leaves them out, so both decode as null.
        assertNull(v3.getNonce());
        assertNull(v3.getMac());
    }
}
