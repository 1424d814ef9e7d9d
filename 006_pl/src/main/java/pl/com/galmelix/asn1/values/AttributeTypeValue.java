/*
 * Wraps an object-identifier key and an octet-string value as one ASN.1 SEQUENCE value for the JSS
 * encoder. The constructor appends both to a builder SEQUENCE, key first, and both encode methods
 * delegate to that builder, so the element order is fixed when the object is built. A static
 * initializer unpacks two strings at class load to build the KEY_TYPE and VALUE_TYPE identifiers.
 * It then sets the shared tag and helper.
 */
package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

/**
 * <code><pre>
 * 	AttributeTypeValue ::= SEQUENCE {
 *		key		{@link T},
 *		value	{@link V}
 *	}
 * </pre></code>
 */

public class AttributeTypeValue implements ASN1Value {

    /** {@link T} key constant, decoded in the static initializer */
    public static final OBJECT_IDENTIFIER KEY_TYPE;

    /** {@link T} value constant, decoded in the static initializer */
    public static final OBJECT_IDENTIFIER VALUE_TYPE;

    private OBJECT_IDENTIFIER key = null;
    private OCTET_STRING value = null;
    /**
     * Holds the key and value in the order the constructor adds them, and encoding writes exactly
     * this sequence.
     */
    private SEQUENCE builder = new SEQUENCE();
    private static final Tag TAG;
    private static final Factory HELPER;

    static {
        // Filled in unpacking order by count; slot 1 later becomes KEY_TYPE and slot 0 becomes
        // VALUE_TYPE.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Length of the first chunk; each later chunk's length is read from the character just
        // after the previous chunk.
        char chunkLength = '\u0014';
        // Starts at -1 because the loop increments before slicing, so the first chunk begins at 0
        // and later increments skip the length character.
        int offset = -1;
        outer: while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int limit = chars.length;
            int index = 0;
            int key = 15;
            int checkLimit;
            // A chunk of one character is transformed before the end test, and a longer chunk
            // tests the end first. Both orders transform every character once.
            if (chars.length <= 1) {
                checkLimit = 0;
            } else {
                checkLimit = 1;
            }
            while (true) {
                if (checkLimit == 0) {
                    int xorKey = key;
                    char[] target = chars;
                    int slot = index;
                    while (true) {
                        char ch = target[slot];
                        int mask;
                        // The mask cycles with period 7 over the character position, and each
                        // character is XORed with 15 ^ mask. For example, positions 1 and 8 both
                        // use the case-1 mask.
                        switch (index % 7) {
                            case 0:
                                mask = 71;
                                break;
                            case 1:
                                mask = 63;
                                break;
                            case 2:
                                mask = 3;
                                break;
                            case 3:
                                mask = 34;
                                break;
                            case 4:
                                mask = 60;
                                break;
                            case 5:
                                mask = 85;
                                break;
                            default:
                                mask = 18;
                                break;
                        }
                        target[slot] = (char) (ch ^ (xorKey ^ mask));
                        index++;
                        // key is the constant 15 here, so this inner loop always handles exactly
                        // one character before returning to the end test.
                        if (key != 0) {
                            break;
                        }
                        xorKey = key;
                        target = chars;
                        slot = key;
                    }
                    checkLimit = 1;
                    continue;
                }
                if (limit <= index) {
                    decoded[count++] = new String(chars).intern();
                    // Moves past the chunk. If input remains, the character there gives the next
                    // chunk length, and the outer loop's offset++ then skips it.
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    // Reached only after the last chunk. Each static final is assigned here
                    // exactly once, as Java requires.
                    KEY_TYPE = new OBJECT_IDENTIFIER(decoded[1]);
                    VALUE_TYPE = new OBJECT_IDENTIFIER(decoded[0]);
                    TAG = SEQUENCE.TAG;
                    HELPER = new Factory();
                    break outer;
                }
                checkLimit = 0;
            }
        }
    }

    public OBJECT_IDENTIFIER getKey() {
        return key;
    }

    public OCTET_STRING getValue() {
        return value;
    }

    /**
     * Both arguments are stored and appended to the builder, key first; no null check is made
     * here.
     */
    public AttributeTypeValue(OBJECT_IDENTIFIER key, OCTET_STRING value) {
        this.key = key;
        builder.addElement(key);
        this.value = value;
        builder.addElement(value);
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        // TAG is SEQUENCE.TAG, set by the static initializer.
        encode(TAG, ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        // Writes the builder's contents under the caller's tag instead of the default SEQUENCE
        // tag.
        builder.encode(tag, ostream);
    }

    public static Factory getHelper() {
        return HELPER;
    }

    static Tag getDefaultTag() {
        return TAG;
    }

}
