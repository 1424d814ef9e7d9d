/*
 * Decodes the three-element SEQUENCE written by Envelope back into an Envelope. The constructor
 * builds a fixed SEQUENCE template, and decode reads through it before casting the elements by
 * position. Element 0 becomes the EnvelopeHeader, element 1 the AlgorithmIdentifier, and element 2
 * a BIT_STRING whose bytes become the payload. When SequenceWrapper.getElements() is non-null, a
 * bit string with unused trailing bits is rejected.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.xml.XmlElement;

public class EnvelopeDecoder implements ASN1Template {

    /**
     * The template order must match Envelope's constructor. The cast in decode requires
     * AlgorithmTemplate to produce an EnvelopeHeader.
     */
    private SEQUENCE.Template registry;

    public EnvelopeDecoder() {
        registry = new SEQUENCE.Template();
        this.registry.addElement(new AlgorithmTemplate());
        this.registry.addElement(AlgorithmIdentifier.getTemplate());
        this.registry.addElement(BIT_STRING.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tagToSkip) {
        // Accepts only the universal SEQUENCE tag, so an implicitly tagged envelope has to go
        // through the two-argument decode.
        return Envelope.getIdentifier().equals(tagToSkip);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return this.decode(Envelope.getIdentifier(), istream);
    }

    @Override
    public ASN1Value decode(Tag tagToDecode, InputStream istream)
            throws InvalidBERException, IOException {
        // Reads the whole SEQUENCE through the template and consumes its bytes from istream before
        // any element is examined.
        SEQUENCE sequence =
                (SEQUENCE) registry.decode(tagToDecode, istream);

        EnvelopeHeader header =
                (EnvelopeHeader) sequence.elementAt(0);

        XmlElement[] xmlElements = SequenceWrapper.getElements();

        BIT_STRING payload =(BIT_STRING)sequence.elementAt(2);

        if (xmlElements != null) {
            // A nonzero pad count means the last byte carries unused bits, so the payload would
            // not be a whole number of bytes.
            if (payload.getPadCount() != 0) {
                throw new InvalidBERException(errorMessage);
            }
        }

        // With no XML elements the pad count is never checked, and the bytes are used as they
        // stand.
        byte[] binary = payload.getBits();

        return new Envelope(header,
            (AlgorithmIdentifier) sequence.elementAt(1),
            binary);
    }

    /**
     * Decoded once at class load and used as the message when the pad check fails.
     */
    private static final String errorMessage = decodeString("");

    /**
     * Uses the same XOR scheme as the chunk decoder in Envelope, but with a fixed key of 27 and
     * its own seven masks. For example, index 0 is XORed with 27 ^ 81 = 74.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 81;
                    break;
                case 1:
                    mask = 12;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 70;
                    break;
                case 4:
                    mask = 75;
                    break;
                case 5:
                    mask = 44;
                    break;
                default:
                    mask = 62;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (27 ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
