/*
 * JSS template that decodes the three-part SEQUENCE behind SignerInfoEntry: an
 * AlgorithmIdentifier, an OCTET STRING and an optional PairSequence read by PairSequence's helper
 * template. decode runs the SEQUENCE template and then builds a SignerInfoEntry from elements 0 to
 * 2 in that order. Tag matching and the default tag both come from SignerInfoEntry's type id.
 * SignerInfoEntry keeps one shared instance of this decoder.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * Decoder of SignerInfoEntry
 */
public class EnvelopeDecoder
        implements ASN1Template {
    /**
     * Filled in the constructor; the order of the added elements fixes the indices that decode
     * reads.
     */
    private SEQUENCE.Template template = new SEQUENCE.Template();
    private static final String label;
    static {
        // xor-encoded string constant; the first character is always processed
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 70;
                    break;
                case 4:
                    key = 72;
                    break;
                case 5:
                    key = 31;
                    break;
                default:
                    key = 34;
                    break;
            }
            // Each character is XORed with 76 combined with one of seven keys chosen by index mod
            // 7.
            chars[index] = (char) (chars[index] ^ (76 ^ key));
            index++;
        } while (index < length);
        label = new String(chars).intern();
    }


    public EnvelopeDecoder() {
        // The first element carries a default AlgorithmIdentifier built from the label OID.
        template
                .addElement(
                        AlgorithmIdentifier.getTemplate(),
                        new AlgorithmIdentifier(
                                new OBJECT_IDENTIFIER(
                                        label)));
        template
                .addElement(
                        OCTET_STRING.getTemplate());
        // Optional; when it is absent, elementAt(2) is null and the entry is built with null info.
        template
                .addOptionalElement(
                        PairSequence
                                .getHelper());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Accepts only SignerInfoEntry's type id, which is the universal SEQUENCE tag.
        return SignerInfoEntry
                .getTypeId().equals(tag);
    }

    @Override
    public ASN1Value decode(
            InputStream istream)
            throws InvalidBERException,
            IOException {
        return decode(SignerInfoEntry
                .getTypeId(), istream);
    }

    /**
     * @param tag     implicit tag
     * @param istream input stream
     * @return decoded SignerInfoEntry
     */
    @Override
    public ASN1Value decode(Tag tag,
                                  InputStream istream)
            throws InvalidBERException,
            IOException {
        // Throws InvalidBERException when the input does not match the three-element layout; the
        // casts below rely on the element order set in the constructor.
        SEQUENCE sequence =
                (SEQUENCE) template
                        .decode(tag,
                                istream);

        return new SignerInfoEntry(
                (AlgorithmIdentifier) sequence.elementAt(0),
                (OCTET_STRING) sequence.elementAt(1),
                (PairSequence) sequence
                        .elementAt(2));
    }

}
