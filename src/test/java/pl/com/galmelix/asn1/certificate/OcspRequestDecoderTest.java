package pl.com.galmelix.asn1.certificate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * 008's OCSP request model: a signed request written out is read back by the part's own decoders
 * (RevokedEntryDecoder, IssuerNameDecoder, ExtensionSetTemplate), the default version included.
 */
class OcspRequestDecoderTest {

    /**
     * Writes with the request's own encoder and reads with its own decoder, so both sides of each
     * nested template are covered.
     */
    private static RevokedEntry roundTrip(RevokedEntry request) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        request.encode(out);
        return (RevokedEntry) RevokedEntry.getDecoder().decode(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    void signedRequestIsReadBackWithDefaultVersion() throws Exception {
        byte[] signatureBits = { 1, 2, 3, 4 };
        ExtensionSet signature = new ExtensionSet(new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.11")),
                new BIT_STRING(signatureBits, 0), null);
        // Version 0 is the default value, so this checks that it still reads back as INTEGER 0
        // even where the encoding may leave it out.
        RevokedEntry read = roundTrip(new RevokedEntry(new IssuerName(new INTEGER(0), null, new SEQUENCE(), null), signature));

        assertEquals(new INTEGER(0), read.getIssuer().getVersion());
        assertNull(read.getIssuer().getRequestorName());
        assertEquals(0, read.getIssuer().getEntries().size());
        assertEquals(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.11"), read.getExtensionSet().getAlgorithm().getOID());
        assertArrayEquals(signatureBits, read.getExtensionSet().getSignature().getBits());
        // A null certificate list stays null after decoding instead of turning into an empty list.
        assertNull(read.getExtensionSet().getCertificates());
    }

    @Test
    void unsignedRequestKeepsVersionAndRequestor() throws Exception {
        // The requestor is carried as ANY, built from an OID's tag and full encoding; those bytes
        // must come back unchanged.
        ANY requestor = new ANY(new OBJECT_IDENTIFIER("1.2.3").getTag(), encode(new OBJECT_IDENTIFIER("1.2.3")));
        // Version 1 differs from the default and so must be written and read back; a null
        // signature leaves that optional part out.
        RevokedEntry read = roundTrip(new RevokedEntry(new IssuerName(new INTEGER(1), requestor, new SEQUENCE(), null), null));

        assertEquals(new INTEGER(1), read.getIssuer().getVersion());
        assertArrayEquals(encode(new OBJECT_IDENTIFIER("1.2.3")), read.getIssuer().getRequestorName().getEncoded());
        assertNull(read.getExtensionSet());
    }

    private static byte[] encode(OBJECT_IDENTIFIER oid) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        oid.encode(out);
        return out.toByteArray();
    }
}
