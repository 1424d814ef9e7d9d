package pl.com.galmelix.asn1.sequence;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

class TaggedPairSequenceTest {

    private static byte[] der(org.mozilla.jss.asn1.ASN1Value value) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        value.encode(out);
        return out.toByteArray();
    }

    // a digest (algorithm and value) written and read back through its template
    @Test
    void digestReadsBackAsWritten() throws Exception {
        // The AlgorithmIdentifier has no parameters, so the round trip must not add a NULL that
        // was never written.
        TaggedPairSequence digest = new TaggedPairSequence(
                new AlgorithmIdentifier(new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.1")),
                new OCTET_STRING(new byte[] { 1, 2, 3, 4 }));
        byte[] written = der(digest);
        TaggedPairSequence read = (TaggedPairSequence) TaggedPairSequence.getTemplate()
                .decode(new ByteArrayInputStream(written));
        assertArrayEquals(written, der(read));
    }

    // an identifier with a value of any type, read back; a sequence lacking the value is refused
    @Test
    void typedValueNeedsBothParts() throws Exception {
        ExtensionSequence value = new ExtensionSequence(new OBJECT_IDENTIFIER("1.2.3.4"),
                new ANY(der(new UTF8String("text"))));
        byte[] written = der(value);
        // The ANY value keeps its UTF8String tag, so re-encoding gives the same bytes.
        assertArrayEquals(written, der((ExtensionSequence) ExtensionSequence.getTemplate()
                .decode(new ByteArrayInputStream(written))));
        // An anonymous SEQUENCE with an instance initialiser builds a sequence holding only the
        // identifier.
        byte[] oidOnly = der(new org.mozilla.jss.asn1.SEQUENCE() {
            {
                addElement(new OBJECT_IDENTIFIER("1.2.3.4"));
            }
        });
        // The value is required: a sequence that ends after the identifier must fail with
        // InvalidBERException.
        assertThrows(InvalidBERException.class, () -> ExtensionSequence.getTemplate()
                .decode(new ByteArrayInputStream(oidOnly)));
    }
}
