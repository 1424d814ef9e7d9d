package pl.com.galmelix.asn1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.encoding.EntryWrapper;

/** The revocation-info choices (001's and 003's) read an other-format entry under context tag 1. */
class RevocationInfoChoiceTest {

    @Test
    void otherFormatUnderTagOneDecodes() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ReferencePair(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.16.2"), new ANY(new byte[] {5, 0})).encode(Tag.get(1L), out);

        ReferencePair read = (ReferencePair) new TaggedModule().decode(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.16.2"), read.getReference());

        assertInstanceOf(EntryWrapper.class, new DecoderFactory().decode(new ByteArrayInputStream(out.toByteArray())));
    }
}
