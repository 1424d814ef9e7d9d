package pl.com.galmelix.asn1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.certificate.ExtensionSet;
import pl.com.galmelix.asn1.certificate.IssuerName;

/**
 * 005's signed OCSP request: the signature written under its explicit [0] tag is read back by the
 * part's own decoder.
 */
class ContentRecordTest {

    @Test
    void signedRequestIsReadBackByItsDecoder() throws Exception {
        byte[] signatureBits = { 5, 6, 7 };
        // The OID only has to survive the round trip; the null third argument leaves the
        // certificate list out.
        ExtensionSet signature = new ExtensionSet(new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.11")),
                new BIT_STRING(signatureBits, 0), null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Version 0, no requestor, an empty request list and no extensions: the smallest request
        // that still carries a signature.
        new ContentRecord(new IssuerName(new INTEGER(0), null, new SEQUENCE(), null), signature).encode(out);

        ContentRecord read = (ContentRecord) ContentRecord.getCodec().decode(new ByteArrayInputStream(out.toByteArray()));

        assertEquals(0, read.getOwner().getEntries().size());
        // The bits come back whole only if the decoder reads the explicit [0] tag that the encoder
        // writes.
        assertArrayEquals(signatureBits, read.getValue().getSignature().getBits());
    }
}
