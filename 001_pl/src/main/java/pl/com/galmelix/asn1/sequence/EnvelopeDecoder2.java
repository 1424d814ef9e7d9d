/*
 * Decoding template for Envelope. It wraps a SEQUENCE template that expects, in this order, a
 * RecordDecoder value, an AlgorithmIdentifier and a BIT STRING, which is the order the Envelope
 * constructor encodes. decode parses with that template, rejects a BIT STRING with unused bits and
 * builds a new Envelope from the three parts. The error message is built once by a static block.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Dekoder struktury Envelope.
 */
public class EnvelopeDecoder2 implements org.mozilla.jss.asn1.ASN1Template {

    /**
     * Built per instance, so each decoder has its own template.
     */
    private SEQUENCE.Template p; // sam parser
    private static final String errorMsg;

    public EnvelopeDecoder2() {
        p = new SEQUENCE.Template();
        // decode casts this element's result to Packet.
        p.addElement(new RecordDecoder());
        p.addElement(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate());
        p.addElement(org.mozilla.jss.asn1.BIT_STRING.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Matches only the tag Envelope encodes with by default, the universal SEQUENCE tag.
        return Envelope.getEncodedType().equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream in)
            throws org.mozilla.jss.asn1.InvalidBERException, IOException {
        return decode(Envelope.getEncodedType(), in);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream in)
            throws org.mozilla.jss.asn1.InvalidBERException, IOException {
        // Elements are read by position 0 to 2, which relies on the template order above.
        org.mozilla.jss.asn1.SEQUENCE sig = (org.mozilla.jss.asn1.SEQUENCE) p.decode(tag, in);
        Packet x = (Packet) sig.elementAt(0);
        org.mozilla.jss.asn1.BIT_STRING id = (org.mozilla.jss.asn1.BIT_STRING)sig.elementAt(2);
        // A nonzero pad count means the bit length is not a multiple of 8; for example, 13 bits
        // arrive with pad 3 and are rejected here. This keeps getBits a whole-byte array that
        // Envelope re-encodes with pad 0.
        if (id.getPadCount() != 0) {
            throw new InvalidBERException(errorMsg);
        }
        byte [] data = id.getBits();
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier dict = (org.mozilla.jss.pkix.primitive.AlgorithmIdentifier) sig.elementAt(1);
        // The new Envelope rebuilds its own encoder from the decoded parts.
        Envelope y = new Envelope(x, dict, data);
        return y;
    }

    static {
        // Odszyfrowanie komunikatu błędu
        char[] keyword = "".toCharArray();
        // Each char is XORed with 51 ^ mask, where mask cycles through seven values by j % 7; for
        // j = 0 that is 51 ^ 92 = 111.
        int j = 0;
        do {
            char value = keyword[j];
            int mask;
            switch (j % 7) {
                case 0: mask = 92; break;
                case 1: mask = 62; break;
                case 2: mask = 41; break;
                case 3: mask = 42; break;
                case 4: mask = 91; break;
                case 5: mask = 112; break;
                default: mask = 36; break;
            }
            keyword[j] = (char) (value ^ (51 ^ mask));
            j++;
        } while (j < keyword.length);
        errorMsg = new String(keyword).intern();
    }

}
