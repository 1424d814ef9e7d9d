/*
 * Represents a four-element SEQUENCE made of an AlgorithmIdentifier, two OCTET_STRINGs and an
 * INTEGER. The constructor stores the parts and also appends them, in that order, to a SEQUENCE
 * that encode writes later, so the element order is fixed at construction. toString builds a
 * one-line labelled text from the parts. Its labels come from an array that the static initializer
 * fills when the class loads.
 */
package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.util.ByteArrayUtil;

public class ContentRecord implements ASN1Value {
    private AlgorithmIdentifier subject;
    private OCTET_STRING serial;
    private OCTET_STRING validity;
    private INTEGER extensions;
    private SEQUENCE encoder;
    private static final Tag tag;
    private static final Options decoder;
    private static final String strings[];

    public AlgorithmIdentifier getSubject() {
        return subject;
    }

    public OCTET_STRING getIssuer() {
        // Returns the second element, which is held in the serial field.
        return serial;
    }

    public OCTET_STRING getValidity() {
        return validity;
    }

    public INTEGER getExtensions() {
        return extensions;
    }

    public ContentRecord(AlgorithmIdentifier subject, OCTET_STRING serial, OCTET_STRING validity, INTEGER extensions) {
        encoder = new SEQUENCE();
        this.subject = subject;
        encoder.addElement(subject);
        this.serial = serial;
        encoder.addElement(serial);
        this.validity = validity;
        encoder.addElement(validity);
        this.extensions = extensions;
        encoder.addElement(extensions);
    }

    @Override
    public String toString() {
        try {
            // Labels are used in the order 3, 1, 2, 0. They are interleaved with the OID in dotted
            // form, the two octet strings as hex, and the integer's own text.
            StringBuilder toRet = (new StringBuilder()).append(strings[3]).append(getSubject().getOID().toDottedString()).append(strings[1]).append(ByteArrayUtil.toHexString(serial.toByteArray())).append(strings[2]).append(ByteArrayUtil.toHexString(validity.toByteArray())).append(strings[0]).append(extensions.toString());
            return new String(toRet);
        }
        catch(Exception e) {
            // Any failure, such as a null part, is printed and makes the method return an empty
            // string instead of throwing.
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        encoder.encode(tag, ostream);
    }

    public static Options getDecoder() {
        return decoder;
    }

    static Tag getDefaultTag() {
        return tag;
    }

    static {
        // Decodes the labels used by toString from two length-prefixed blobs,
        // each with its own key
        String t[] = new String[4];
        int tl = 0;
        String me = "";
        int meLength = me.length();
        int md = 13;
        int key = 70;
        boolean secondBlob = false;
        int mi = -1;
        while (true) {
            mi++;
            // Each segment starts right after its length character. The first segment has no
            // length character and uses the starting value of md instead.
            char chars[] = me.substring(mi, mi + md).toCharArray();
            int k = 0;
            do {
                int mask;
                // The mask repeats every 7 positions within a segment. Each character is XORed
                // with the blob key combined with the mask for its position.
                switch (k % 7) {
                    case 0:
                        mask = 120;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 119;
                        break;
                    case 3:
                        mask = 56;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            t[tl++] = new String(chars).intern();
            mi += md;
            if (mi < meLength) {
                // The character that follows a segment gives the length of the next segment.
                md = me.charAt(mi);
                continue;
            }
            if (secondBlob) {
                break;
            }
            // When the first blob runs out, the loop starts over on the second blob with its own
            // first-segment length and key. Finishing the second blob ends the loop.
            me = "";
            meLength = me.length();
            md = 16;
            key = 109;
            secondBlob = true;
            mi = -1;
        }
        strings = t;
        tag = SEQUENCE.TAG;
        decoder = new Options();
    }
}
