package pl.com.galmelix.asn1.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTF8String;

/** A policy qualifier holding a user notice (notice reference, text, or both) reads back through its templates. */
class UserNoticeQualifierTest {

    private static Envelope readBack(Envelope notice) throws Exception {
        // The notice is wrapped in WrapperChoice next to the qualifier OID, the shape the decoder
        // reads back.
        WrapperSequence qualifier = new WrapperSequence(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.2.2"), new WrapperChoice(notice));
        byte[] der = ASN1Util.encode(qualifier);
        WrapperSequence back = (WrapperSequence) ASN1Util.decode(WrapperSequence.getDecoder(), der);
        // Every form must re-encode to the same DER, so an absent part is never written as an
        // empty placeholder.
        assertArrayEquals(der, ASN1Util.encode(back));
        return back.getBody().getEnvelope();
    }

    @Test
    void noticeKeepsWhichPartsArePresent() throws Exception {
        SEQUENCE numbers = new SEQUENCE();
        numbers.addElement(new INTEGER(3));
        ChoiceSequence reference = new ChoiceSequence(new ValueChoice(new UTF8String("Test CA")), numbers);

        Envelope both = readBack(new Envelope(reference, new ValueChoice(new UTF8String("notice"))));
        assertEquals("notice", both.getChoice().getNullValue().toString());
        // One notice number, 3, was given, so the reference's list holds one item.
        assertEquals(1, both.getChoiceList().getItems().size());

        Envelope textOnly = readBack(new Envelope(new ValueChoice(new UTF8String("text only"))));
        // With text alone the decoder must not mistake it for a reference; the two optional parts
        // differ by type.
        assertNull(textOnly.getChoiceList());
        assertEquals("text only", textOnly.getChoice().getNullValue().toString());

        Envelope referenceOnly = readBack(new Envelope(reference));
        assertNull(referenceOnly.getChoice());
        assertEquals("Test CA", referenceOnly.getChoiceList().getChoice().getNullValue().toString());
    }
}
