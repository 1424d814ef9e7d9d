/*
 * Collects key, certificate, CRL and secret TimeRange values, plus an optional attribute SET, into
 * one SEQUENCE. The SEQUENCE is built once in the constructor and written by encode.
 * ElementFactory's shared flags decide whether the secret part is encoded and how null attributes
 * are treated. When the flags are null, construction also calls XmlNodeBase.setContext, so
 * building an instance changes static state elsewhere. toString follows its own flag-dependent
 * rules for which parts to print.
 */
package pl.com.galmelix.asn12;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SET;

import pl.com.galmelix.asn1.d.signed.TimeRange;
import pl.com.galmelix.xml.XmlNodeBase;

public class SafeBundle implements ASN1Value {

    public static final Tag TAG;
    /**
     * Built once in the constructor; both encode methods write it unchanged.
     */
    private SEQUENCE sequence;
    private TimeRange keyBag;
    private TimeRange certBag;
    private TimeRange crlBag;
    private TimeRange secretBag;
    private SET attributes;
    /**
     * Label texts for toString, filled by the static initializer; nine entries, indexes 0 to 8.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 2;
        int key = 80;
        boolean lastBlock = false;
        int position = -1;
        // Each chunk's length comes from the character just past the previous chunk; after the
        // first packed text ends, a second one with its own key and starting length is processed
        // once before the loop exits.
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // each character is XORed with the block key and a position-dependent mask
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 28;
                    break;
                case 1:
                    mask = 31;
                    break;
                case 2:
                    mask = 113;
                    break;
                case 3:
                    mask = 103;
                    break;
                case 4:
                    mask = 106;
                    break;
                case 5:
                    mask = 14;
                    break;
                default:
                    mask = 31;
                    break;
                }
                // The block key and the position mask are XORed together first, then applied to
                // the character.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 8;
            key = 82;
            position = -1;
        }
        strings = decoded;
        TAG = SEQUENCE.TAG;
    }


    /**
     * Creates SafeBundle with parameters supplied
     * @param keyBag keyBag
     * @param certBag certBag
     * @param crlBag crlBag
     */
    public SafeBundle(TimeRange keyBag, TimeRange certBag, TimeRange crlBag,TimeRange secretBag,
                      SET attributes) {
        String[] flags = ElementFactory.getFlags();

        this.keyBag = keyBag;
        this.certBag = certBag;
        this.crlBag = crlBag;
        this.secretBag = secretBag;
        this.attributes = attributes;

        sequence = new SEQUENCE();
        // The three leading parts are always added, in this order, even when null.
        sequence.addElement(keyBag);
        sequence.addElement(certBag);
        sequence.addElement(crlBag);
        // With flags set, secretBag is added and attributes only if non-null; with flags null,
        // secretBag is left out and attributes is added even when null.
        if (flags != null) {
            sequence.addElement(secretBag);
            if (attributes != null) {
                sequence.addElement(attributes);
            }
        } else {
            sequence.addElement(attributes);
        }
        // Runs on every construction while the flags are null, including each decode through
        // SafeBundleTemplate.
        if (flags == null) {
            XmlNodeBase.setContext("");
        }

    }

    @Override
    public void encode(OutputStream outputStream) throws IOException {
        sequence.encode(outputStream);
    }

    @Override
    public void encode(Tag tag, OutputStream outputStream) throws IOException {
        // The given tag replaces the SEQUENCE tag for implicit tagging.
        sequence.encode(tag, outputStream);
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    public TimeRange getKeyBag() {
        return keyBag;
    }

    public TimeRange getCertBag() {
        return certBag;
    }

    public TimeRange getCrlBag() {
        return crlBag;
    }

        /**
         *
         * @return the secretBag
         */
        public TimeRange getSecretBag() {
                return secretBag;
        }

        /**
         *
         * @return the attributes
         */
        public SET getAttributes() {
                return attributes;
        }

    @Override
    public String toString() {
        // The flags are read again here, so the printed form follows the flags at call time, not
        // at construction.
        String[] flags = ElementFactory.getFlags();
        StringBuilder s = new StringBuilder();

        s.append(strings[1]);
        // With flags null this block is skipped and current stays keyBag, so secretBag is printed
        // whenever keyBag is non-null and the other three are never printed; with flags set, each
        // non-null part is printed with its own label.
        TimeRange current = keyBag;
        if (flags != null) {
            if (current != null) {
                s.append(strings[7]);
                s.append(keyBag);
                s.append(strings[0]);
            }
            current = certBag;
            if (current != null) {
                s.append(strings[6]);
                s.append(certBag);
                s.append(strings[3]);
            }
            current = crlBag;
            if (current != null) {
                s.append(strings[8]);
                s.append(crlBag);
                s.append(strings[3]);
            }
            current = secretBag;
        }
        if (current != null) {
            s.append(strings[5]);
            s.append(secretBag);
            s.append(strings[3]);
        }
        // Attributes are printed whenever non-null, whatever the flags.
        if (attributes != null) {
            s.append(strings[2]);
            s.append(attributes);
        }
        s.append(strings[4]);
        return s.toString();

    }

}
