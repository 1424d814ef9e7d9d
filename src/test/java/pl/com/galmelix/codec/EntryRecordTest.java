package pl.com.galmelix.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.KeyValuePair;

/**
 * The time-stamp request of 006's TimeStampClient: EntryRecord (version, the message imprint, the
 * optional policy and nonce, the certificate-request flag) written to DER and read back by
 * RecordDecoder, which takes the fields by position.
 */
class EntryRecordTest {

    @Test
    void aRequestReadsBackWithItsImprintAndNonce() throws Exception {
        byte[] digest = new byte[32];
        digest[0] = 42;
        OBJECT_IDENTIFIER sha256 = new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.1");
        // The imprint pairs the SHA-256 algorithm with a 32-byte digest whose first byte is 42.
        EntryRecord request = new EntryRecord(new KeyValuePair(new AlgorithmIdentifier(sha256), new OCTET_STRING(digest)));
        request.setSerialNumber(new INTEGER(123456789L));
        // The issuer stays unset. It must decode to null while the fields around it keep their
        // values.
        request.setCritical(new BOOLEAN(true));

        EntryRecord read = (EntryRecord) ASN1Util.decode(EntryRecord.getDecoder(), ASN1Util.encode(request));

        assertEquals(sha256, read.getSubject().getKey().getOID());
        assertArrayEquals(digest, read.getSubject().getValue().toByteArray());
        assertEquals(new INTEGER(123456789L), read.getSerialNumber());
        assertNull(read.getIssuer());
        assertTrue(read.getCritical().toBoolean());
    }
}
