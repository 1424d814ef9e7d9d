/*
 * Pairs an object identifier with an octet string as a two-element ASN.1 SEQUENCE, built in the
 * constructor and reused by every encode. The static initializer rebuilds two identifier strings
 * from an encoded table and exposes them as the FIRST and SECOND constants, alongside the default
 * SEQUENCE tag.
 */
package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class ValuePair implements ASN1Value {
    public static final OBJECT_IDENTIFIER FIRST;
    public static final OBJECT_IDENTIFIER SECOND;
    private OBJECT_IDENTIFIER firstPart = null;
    private OCTET_STRING secondPart = null;
    /**
     * Filled once in the constructor, identifier first; the getters return the same objects this
     * sequence holds.
     */
    private SEQUENCE encoder = new SEQUENCE();
    private static final Tag defaultTag;
    private static final Serial2 fallback;

    public OBJECT_IDENTIFIER getFirstPart() {
        return this.firstPart;
    }

    public OCTET_STRING getSecondPart() {
        return this.secondPart;
    }

    /**
     * The identifier is added before the octet string, which fixes the element order in the
     * encoding.
     */
    public ValuePair(OBJECT_IDENTIFIER rd, OCTET_STRING id) {
        this.firstPart = rd;
        this.encoder.addElement(this.firstPart);
        this.secondPart = id;
        this.encoder.addElement(this.secondPart);
    }

    public Tag getTag() {
        return defaultTag;
    }

    public void encode(OutputStream ostream) throws IOException {
        encode(defaultTag, ostream);
    }

    /**
     * The given tag replaces only the outer SEQUENCE tag; both elements keep their universal tags.
     */
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        this.encoder.encode(tag, ostream);
    }

    public static Serial2 getFallback() {
        return fallback;
    }

    static Tag getDefaultTag() {
        return defaultTag;
    }

    // Decodes the string table, then sets up the constants.
    static {
        // Two slots, one per identifier string.
        String[] strings = new String[2];
        int total = 0;
        String inp = "";
        int size = inp.length();
        // Starting segment length; each later length is the character right after the previous
        // segment.
        char add = '\u0014';
        int msize = -1;
        while (true) {
            char[] array = inp.substring(++msize, msize + add).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 31;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 120;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 35;
                        break;
                    default:
                        mask = 80;
                        break;
                }
                // Unlike CodeEnum, there is a single part with one fixed key, 74, combined with
                // the seven-step mask cycle.
                array[index] = (char) (array[index] ^ (74 ^ mask));
                index++;
            } while (index < array.length);
            strings[total++] = new String(array).intern();
            if ((msize += add) < size) {
                add = inp.charAt(msize);
                continue;
            }
            break;
        }
        // The table is read in reverse: FIRST comes from the second decoded string and SECOND from
        // the first.
        FIRST = new OBJECT_IDENTIFIER(strings[1]);
        SECOND = new OBJECT_IDENTIFIER(strings[0]);
        defaultTag = SEQUENCE.TAG;
        fallback = new Serial2();
    }
}
