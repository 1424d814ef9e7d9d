/*
 * Packages a header SEQUENCE and two optional TimeRange values into one DER SEQUENCE, with the
 * optional parts under context tags [0] and [1]. The SEQUENCE is built once, in the constructor,
 * and the encode methods write it out. Which optional parts go in, and which labels toString
 * prints, depend on whether ElementFactory's shared flags are non-null when the method runs. The
 * same presence rules appear in both the constructor and toString.
 */
package pl.com.galmelix.asn12;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.d.signed.TimeRange;

/**
 * Holds the constructor's three arguments and the SEQUENCE built from them; no method shown
 * changes them later.
 */
public class EncryptedBag implements ASN1Value {

    /**
     * Equal to the universal SEQUENCE tag, so an EncryptedBag is encoded and matched as a plain
     * SEQUENCE.
     */
    public static final Tag TAG;
    private SEQUENCE sequence;
    private SEQUENCE header;
    private TimeRange dataBag;
    private TimeRange metaBag;
    /**
     * Label texts used only by toString, filled by the static initializer; seven entries, indexes
     * 0 to 6.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 16;
        int key = 70;
        boolean lastBlock = false;
        int position = -1;
        // After each chunk, the character just past it gives the length of the next chunk; when
        // the text runs out, a second packed text with its own key and first length is processed
        // once, then the loop ends.
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // each character is XORed with the block key and a position-dependent mask
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 98;
                    break;
                case 2:
                    mask = 113;
                    break;
                case 3:
                    mask = 93;
                    break;
                case 4:
                    mask = 41;
                    break;
                case 5:
                    mask = 103;
                    break;
                default:
                    mask = 113;
                    break;
                }
                // Key and mask are combined first, so each character is XORed with a single value
                // per position.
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
            chunkLength = 2;
            key = 38;
            position = -1;
        }
        strings = decoded;
        TAG = SEQUENCE.TAG;
    }


    /**
     * Create encryptedBag with parameters supplied
     *
     * @param header value
     * @param dataBag value
     * @param metaBag value
     */
    public EncryptedBag(SEQUENCE header, TimeRange dataBag, TimeRange metaBag) {
        // The flags are read from ElementFactory's static state at construction time, so
        // EncryptedBagTemplate's constructor, which can set them, changes what later instances
        // encode.
        String[] flags = ElementFactory.getFlags();

        this.header = header;
        this.dataBag = dataBag;
        this.metaBag = metaBag;

        sequence = new SEQUENCE();
        sequence.addElement(header);
        // With flags null, current stays dataBag, so dataBag is never added and metaBag goes under
        // [1] only when dataBag is non-null; with flags set, dataBag goes under [0] and metaBag
        // under [1], each only if non-null.
        TimeRange current = dataBag;
        if (flags != null) {
            if (current != null) {
                sequence.addElement(new Tag(0L), dataBag);
            }
            current = metaBag;
        }
        if (current != null) {
            sequence.addElement(new Tag(1L), metaBag);
        }

    }

    @Override
    public void encode(OutputStream outputStream) throws IOException {
        sequence.encode(outputStream);
    }

    @Override
    public void encode(Tag tag, OutputStream outputStream) throws IOException {
        // The given tag replaces the SEQUENCE tag on output, for implicit tagging inside an
        // enclosing structure.
        sequence.encode(tag, outputStream);
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    /**
     * Get header
     * @return header as value
     */
    public SEQUENCE getHeader() {
        return header;
    }

    /**
     * Get dataBag
     * @return dataBag as value
     */
    public TimeRange getDataBag() {
        return dataBag;
    }

    /**
     * Get metaBag
     * @return metaBag as value
     */
    public TimeRange getMetaBag() {
        return metaBag;
    }

    @Override
    public String toString() {
        String[] flags = ElementFactory.getFlags();
        StringBuilder s = new StringBuilder();
        s.append(strings[0]);
        // The header is printed only when the flags are set and the header is non-null.
        if (flags != null) {
            if (header != null) {
                s.append(strings[6]);
                s.append(header);
                s.append(strings[5]);
            }
        }
        // Same presence rule as the constructor: with flags null, metaBag is printed whenever
        // dataBag is non-null, and dataBag itself is not.
        TimeRange current = dataBag;
        if (flags != null) {
            if (current != null) {
                s.append(strings[2]);
                s.append(dataBag);
                s.append(strings[3]);
            }
            current = metaBag;
        }
        if (current != null) {
            s.append(strings[4]);
            s.append(metaBag);
        }
        s.append(strings[1]);
        return s.toString();
    }

}
