/*
 * Decodes a signed message: a SEQUENCE holding a message body, an algorithm identifier and a BIT
 * STRING, turned back into a SignedMessage. The constructor builds a SEQUENCE template that reads
 * the three elements in order. decode then picks each element by position, rejects content whose
 * bit string has pad bits, and hands the bytes to the SignedMessage constructor. Tag matching and
 * the untagged decode both use SignedMessage's SEQUENCE header tag.
 */
package pl.com.galmelix.a.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class SignedMessageDecoder implements ASN1Template {
    /**
     * The order of elements added here fixes the indices decode reads: 0 is the body, 1 the
     * algorithm identifier, 2 the bit string.
     */
    private SEQUENCE.Template registry;

    private static final String invalidMessage;

    // Decrypts the error message text
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 78;
                    break;
                case 3:
                    mask = 19;
                    break;
                case 4:
                    mask = 39;
                    break;
                case 5:
                    mask = 38;
                    break;
                default:
                    mask = 71;
                    break;
            }
            // Each char is XORed with 1 ^ mask, where mask cycles through seven values by index
            // mod 7.
            chars[index] = (char) (chars[index] ^ (1 ^ mask));
            index++;
        } while (index < chars.length);
        invalidMessage = new String(chars).intern();
    }

    public SignedMessageDecoder() {
        registry = new SEQUENCE.Template();

        registry.addElement(new MessageDecoder());
        registry.addElement(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate());
        registry.addElement(BIT_STRING.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return SignedMessage.getHeaderTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(SignedMessage.getHeaderTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag tagg, InputStream istream) throws InvalidBERException, IOException {
        // Passing tagg through lets a caller decode this same layout under an implicit tag in
        // place of the SEQUENCE tag.
        SEQUENCE seq = (SEQUENCE) registry.decode(tagg, istream);
        MessageBody body = (MessageBody) seq.elementAt(0);
        BIT_STRING contentOctets = (BIT_STRING) seq.elementAt(2);
        // Content must fill whole bytes, so any nonzero pad count makes the encoding invalid.
        if (contentOctets.getPadCount() != 0) {
            throw new InvalidBERException(invalidMessage);
        }
        byte[] content = contentOctets.getBits();
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certificate = (org.mozilla.jss.pkix.primitive.AlgorithmIdentifier) seq.elementAt(1);

        // SignedMessage re-encodes the content as a BIT_STRING with pad count 0, so a decode
        // followed by an encode passes this same check.
        return new SignedMessage(body, certificate, content);
    }
}
