package pl.com.galmelix.asn1.choice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTF8String;

class PairingTest {

    // a notice reference (an organisation's display text and its notice numbers) read back through
    // 019's template, whose text is the built ValueChoice's choice
    @Test
    void noticeReferenceReadsBack() throws Exception {
        SEQUENCE numbers = new SEQUENCE();
        numbers.addElement(new INTEGER(1));
        numbers.addElement(new INTEGER(7));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Pairing(new ValueChoice(new UTF8String("Org")), numbers).encode(out);

        Pairing read = (Pairing) Pairing.getTemplate().decode(new ByteArrayInputStream(out.toByteArray()));

        assertEquals("Org", read.getKey().getZValue().toString());
        INTEGER[] values = read.getValueArray();
        assertEquals(BigInteger.valueOf(7), values[1]);
        assertEquals(2, values.length);
    }

    // a user notice with both parts reads back both, whatever the shared flag says
    @Test
    void userNoticeKeepsBothPartsWhateverTheFlag() throws Exception {
        SEQUENCE numbers = new SEQUENCE();
        numbers.addElement(new INTEGER(7));
        byte[] der = ASN1Util.encode(new Record(new TaggedPair(new ValueChoice(new UTF8String("Org")), numbers),
                new ValueChoice(new UTF8String("notice"))));
        String flag = ListSequenceDecoder.getFlag();
        ListSequenceDecoder.setFlag("");
        try {
            Record read = (Record) ASN1Util.decode(Record.getDecoder(), der);
            assertEquals("Org", read.getFirst().getChoice().getZValue().toString());
            assertEquals("notice", read.getSecond().getZValue().toString());
            assertArrayEquals(der, ASN1Util.encode(read));
        } finally {
            ListSequenceDecoder.setFlag(flag);
        }
    }
}
