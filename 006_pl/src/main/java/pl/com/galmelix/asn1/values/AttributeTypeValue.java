package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

/**
 * <code><pre>
 * 	AttributeTypeValue ::= SEQUENCE {
 *		key		{@link T},
 *		value	{@link V}
 *	}
 * </pre></code>
 */

public class AttributeTypeValue implements j {

    /** {@link T} key constant, decoded in the static initializer */
    public static final T KEY_TYPE;

    /** {@link T} value constant, decoded in the static initializer */
    public static final T VALUE_TYPE;

    private T key = null;
    private V value = null;
    private ad builder = new ad();
    private static final ai TAG;
    private static final Factory HELPER;

    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0014';
        int offset = -1;
        outer: while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int limit = chars.length;
            int index = 0;
            int key = 15;
            int checkLimit;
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
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    KEY_TYPE = new T(decoded[1]);
                    VALUE_TYPE = new T(decoded[0]);
                    TAG = ad.d;
                    HELPER = new Factory();
                    break outer;
                }
                checkLimit = 0;
            }
        }
    }

    public T getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public AttributeTypeValue(T key, V value) {
        this.key = key;
        builder.a(key);
        this.value = value;
        builder.a(value);
    }

    @Override
    public ai a_3() {
        return TAG;
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
        a(TAG, ostream);
    }

    @Override
    public void a(ai tag, OutputStream ostream) throws IOException {
        builder.a(tag, ostream);
    }

    public static Factory getHelper() {
        return HELPER;
    }

    static ai getTag() {
        return TAG;
    }

}
