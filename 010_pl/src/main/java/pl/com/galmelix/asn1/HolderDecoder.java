/*
 * JSS template for a SEQUENCE of three optional INTEGERs (untagged, [0] and [1]) that are decoded
 * into an OptionalFieldSequence through setFirst, setSecond and setThird. Tag matching and the
 * default tag use OptionalFieldSequence.sequenceTag. While XmlState is enabled, each present
 * element is copied into the holder; otherwise the first two setters are skipped. readFile does
 * not read the file and always throws.
 */
package pl.com.galmelix.asn1;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.xml.XmlState;

/**
 * Holder Decoder
 */
public class HolderDecoder implements ASN1Template {
    /**
     * Each decoder builds its own template; the element order here fixes the indices used in
     * decode.
     */
    SEQUENCE.Template template =
            new SEQUENCE.Template();

    private static final String message;
    static {
        // xor-encoded string constant; the first character is always processed
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 27;
                    break;
                case 4:
                    key = 111;
                    break;
                case 5:
                    key = 34;
                    break;
                default:
                    key = 16;
                    break;
            }
            // Each character is XORed with 14 combined with one of seven keys chosen by index mod
            // 7.
            chars[index] = (char) (chars[index] ^ (14 ^ key));
            index++;
        } while (index < length);
        message = new String(chars).intern();
    }

    /**
     * an optional integer followed by optional [0] and [1] integers
     */
    public HolderDecoder() {
        template.addOptionalElement(INTEGER
                .getTemplate());
        // Tag(0L) is a context-specific tag, used implicitly, so a lone [0] INTEGER is told apart
        // from the untagged one.
        template.addOptionalElement(
                new Tag(0L),
                INTEGER
                        .getTemplate());
        template.addOptionalElement(
                new Tag(1L),
                INTEGER
                        .getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return OptionalFieldSequence
                .sequenceTag.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream)
            throws InvalidBERException,
            IOException {
        return decode(
                OptionalFieldSequence.sequenceTag,
                istream);
    }

    /**
     * reads encoded form of holder object
     *
     * @param tag     explicit tag
     * @param istream input stream
     * @return decoded object
     * @throws InvalidBERException
     * @throws IOException
     */
    @Override
    public ASN1Value decode(Tag tag,
                                  InputStream istream)
            throws InvalidBERException,
            IOException {
        SEQUENCE sequence =
                (SEQUENCE) template.decode(tag,
                        istream);
        // XmlState is read once per decode call and decides whether elements 0 and 1 are copied.
        boolean elementsPresent = XmlState.isEnabled();
        OptionalFieldSequence holder =
                new OptionalFieldSequence();
        // decode holder
        ASN1Value component =
                sequence.elementAt(0);
        if (elementsPresent) {
            if (component != null) {
                holder
                        .setFirst((INTEGER) sequence
                                .elementAt(0));
            }
            component =
                    sequence.elementAt(1);
            if (component != null) {
                holder.setSecond((INTEGER) sequence.elementAt(1));
            }
            component =
                    sequence.elementAt(2);
        }

        // When XmlState is enabled, component holds element 2 at this point.
        if (component != null) {
            holder.setThird((INTEGER) sequence.elementAt(2));
        }
        return holder;
    }

    /**
     * reads holder content from a file
     *
     * @param file
     * @return decoded object
     * @throws InvalidBERException
     * @throws IOException always
     */
    public ASN1Value readFile(File file)
            throws IOException,
            InvalidBERException {
        // The file is never opened; the method throws on every call.
        throw
                new IOException(message);
    }

}
