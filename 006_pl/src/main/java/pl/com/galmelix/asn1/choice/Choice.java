/*
 * Holds one of two alternatives, an IA5String or a Pair, and encodes as whichever it holds. The
 * output therefore carries that value's own tag, not a tag of its own. kind records which
 * alternative is present, and the typed getters give direct access to it. setValue refuses values
 * of any other type, and getEmpty exposes one shared Nothing instance.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.IA5String;

public class Choice implements ASN1Value {

    /**
     * An argument with static type ASN1Value selects this overload, so its runtime type is checked
     * by setValue. Arguments typed as IA5String or Pair go to the constructors below.
     */
    public Choice(final ASN1Value value) {
        setValue(value);
    }

    public Choice(final IA5String wrapper) {
        this.wrapper = wrapper;
        value = wrapper;
        kind = WRAPPER_KIND;
    }

    public Choice(final Pair pair) {
        this.pair = pair;
        value = pair;
        kind = PAIR_KIND;
    }

    public static final int WRAPPER_KIND = 0;

    public static final int PAIR_KIND = 1;

    /**
     * -1 never survives construction: each constructor either sets 0 or 1 or, through setValue,
     * throws.
     */
    private int kind = -1;

    public int getKind() {
        return kind;
    }

    private IA5String wrapper;

    public IA5String getWrapper() {
        return wrapper;
    }

    private Pair pair;

    public Pair getPair() {
        return pair;
    }

    ASN1Value value = null;

    /**
     * Sets kind from the runtime type. null fails both instanceof tests and so also throws.
     */
    public void setValue(final ASN1Value value) {
        this.value = value;

        if (value instanceof IA5String) {
            this.wrapper = (IA5String) value;
            kind = WRAPPER_KIND;
        }
        else if (value instanceof Pair) {
            this.pair = (Pair) value;
            kind = PAIR_KIND;
        }
        else {
            throw new IllegalArgumentException(message);
        }
    }

    public ASN1Value getValue() {
        return this.value;
    }

    @Override
    public void encode(final OutputStream out) throws IOException {
        // Delegates to the held value, so a Pair writes a SEQUENCE and an IA5String writes its
        // universal string tag.
        value.encode(out);
    }

    @Override
    public void encode(final Tag tag, final OutputStream out)
            throws IOException {
        value.encode(tag, out);
    }

    @Override
    public Tag getTag() {
        return value.getTag();
    }

    /**
     * Decoded once at class load by the routine below. Example: key 62 at index 0 uses mask 15, so
     * the char is XORed with 49.
     */
    private static final String message = decrypt("", 62);

    private static final Nothing EMPTY = new Nothing();

    public static Nothing getEmpty() {
        return EMPTY;
    }

    // Strings are stored encrypted and decoded once when the class loads.
    private static String decrypt(final String text, final int key) {
        char[] chars = text.toCharArray();
        int index = 0;
        // Masks repeat every 7 chars, and because XOR undoes itself the same call both hides and
        // restores text.
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 68;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 71;
                    break;
                case 4:
                    mask = 48;
                    break;
                case 5:
                    mask = 52;
                    break;
                default:
                    mask = 77;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
