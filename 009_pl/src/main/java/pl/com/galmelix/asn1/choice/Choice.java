/*
 * Holds one of two ASN.1 alternatives, an IA5String or a Pair, and hands tag lookup and encoding
 * to whichever object is kept in value. The index field records the chosen alternative as
 * INDEX_ELEMENT (0) or INDEX_PAIR (1), and the matching typed field holds the same object as
 * value. The typed constructors set all three fields directly, while the ASN1Value constructor
 * goes through setValue, which picks the alternative by runtime type and rejects any other type.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.IA5String;

public class Choice implements ASN1Value {
    /**
     * Starts at -1 for no alternative, but every constructor either replaces it with 0 or 1 or
     * throws, so -1 is never seen on a built object.
     */
    private int index = -1;
    
    private IA5String element;
    
    private Pair pair;
    
    /**
     * Package-visible. getTag and both encode methods read this field, so it must hold the same
     * object as the selected typed field.
     */
    ASN1Value value = null;
    
    public static final int INDEX_ELEMENT = 0;
    
    public static final int INDEX_PAIR = 1;
    private static final Spec SPEC;
    /**
     * Message for the IllegalArgumentException thrown by setValue, computed once when the class
     * loads.
     */
    private static final String errorMessage = decipher("");

    public Choice(ASN1Value value) {
        setValue(value);
    }

    public Choice(IA5String element) {
        this.element = element;
        value = element;
        index = INDEX_ELEMENT;
    }

    public Choice(final Pair pair) {
        this.pair = pair;
        value = pair;
        index = INDEX_PAIR;
    }

    public ASN1Value getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    public IA5String getElement() {
        return element;
    }

    public Pair getPair() {
        return pair;
    }

    /**
     * Stores the value and selects the alternative by its type.
     */
    public void setValue(final ASN1Value value) {
        // Only the field of the chosen alternative is written, so the other typed field keeps
        // whatever it held before.
        this.value = value;
        if (value instanceof IA5String) {
            this.element = (IA5String) value;
            index = INDEX_ELEMENT;
        } else if (value instanceof Pair) {
            this.pair = (Pair) value;
            index = INDEX_PAIR;
        } else {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    @Override
    public Tag getTag() {
        return value.getTag();
    }

    @Override
    public void encode(final OutputStream stream) throws IOException {
        value.encode(stream);
    }

    @Override
    public void encode(final Tag tag, final OutputStream stream) throws IOException {
        value.encode(tag, stream);
    }

    public static Spec getSpec() {
        return SPEC;
    }

    /**
     * Deciphers a text whose chars are XORed with 112 and a key repeating every seven chars.
     */
    private static String decipher(final String cipherText) {
        char[] chars = cipherText.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            // XOR undoes itself, so running the same routine twice returns the input. At n = 9,
            // keyAt gives 46 (9 % 7 = 2), so that char is XORed with 112 ^ 46.
            chars[n] ^= 112 ^ keyAt(n);
        }
        // Interning returns the pooled instance, so equal results share one object.
        return new String(chars).intern();
    }

    private static int keyAt(final int position) {
        switch (position % 7) {
            case 0:
                return 26;
            case 1:
                return 19;
            case 2:
                return 46;
            case 3:
                return 100;
            case 4:
                return 55;
            case 5:
                return 107;
            default:
                return 63;
        }
    }

    static {
        // Created once at class load, so getSpec hands every caller the same instance.
        SPEC = new Spec();
    }
}
