package pl.com.galmelix.encoding;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.ui.HiddenTable;

class MessageDecoderTest {

    /** A time-stamp response's status (granted, no text, no failure bits) read back by its decoder. */
    @Test
    void decodingAStatusStopsWhereTheStatusLoadsItsHiddenMessageKey() throws Exception {
        // A status of 0 alone, with no status text and no failure bits after it.
        SEQUENCE status = new SEQUENCE();
        status.addElement(new INTEGER(0));
        byte[] der = ASN1Util.encode(status);

        // Decoding is expected to stop in MessageElement, not in MessageDecoder.
        HiddenTable.assertStopsAt(MessageElement.class.getName(),
                () -> new MessageDecoder().decode(new ByteArrayInputStream(der)));
    }
}
