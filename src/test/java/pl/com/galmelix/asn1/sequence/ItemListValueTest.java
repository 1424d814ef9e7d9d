package pl.com.galmelix.asn1.sequence;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;

class ItemListValueTest {

    private static byte[] der(ASN1Value value) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        value.encode(out);
        return out.toByteArray();
    }

    // 007's certificate policy (an identifier and its qualifiers): a policy with a CPS pointer is
    // written with its qualifier's value and read back whole
    @Test
    void policyWithQualifierReadsBack() throws Exception {
        SEQUENCE qualifiers = new SEQUENCE();
        // The qualifier value is an ANY made from a full IA5String encoding, so its tag and bytes
        // must pass through untouched.
        qualifiers.addElement(new PairValue(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.2.1"),
                new PairContent(new ANY(der(new IA5String("http://cps.example/"))))));
        byte[] written = der(new ItemListValue(new OBJECT_IDENTIFIER("1.2.3.4"), qualifiers));

        ItemListValue read = (ItemListValue) ItemListValue.getDecoder().decode(new ByteArrayInputStream(written));

        assertEquals(new OBJECT_IDENTIFIER("1.2.3.4"), read.getHead());
        // getEntries returns an array with one element per qualifier added.
        assertEquals(1, read.getEntries().length);
        // Byte-for-byte equality after decoding shows the ANY qualifier was kept as written.
        assertArrayEquals(written, der(read));
    }
}
