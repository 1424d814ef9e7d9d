/*
 * Wraps one of four ASN.1 string types as a single value, the way an ASN.1 CHOICE is represented.
 * A constructor or setValue records the wrapped value, stores it again in the matching typed field
 * and sets kind to one of the KIND_ constants. Tag, encoding and toString are all delegated to the
 * wrapped value, so the choice adds no tag or length of its own and encodes exactly as the chosen
 * alternative.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BMPString;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.TeletexString;

public class ChoiceValue implements ASN1Value {

    public static final int KIND_W = 0;
    public static final int KIND_Y = 1;
    public static final int KIND_V = 2;
    public static final int KIND_A = 3;
    private IA5String wVariant;
    private TeletexString yVariant;
    private BMPString vVariant;
    private UTF8String aVariant;

    /**
     * Starts at -1, but every constructor either overwrites it or throws, so a constructed object
     * never reports -1.
     */
    private int kind = -1;


    /**
     * The alternative that is actually encoded; the four typed fields only hold it again under its
     * concrete type for the getters.
     */
    ASN1Value value = null;

    public BMPString getVVariant() {
        return vVariant;
    }

    public IA5String getWVariant() {
        return wVariant;
    }

    public UTF8String getAVariant() {
        return aVariant;
    }

    public TeletexString getYVariant() {
        return yVariant;
    }

    /**
     * Picks the variant at run time from the argument's class through setValue, so anything other
     * than the four string types, including null, fails with IllegalArgumentException.
     */
    public ChoiceValue(ASN1Value value) {
        this.setValue(value);
    }

    public ChoiceValue(IA5String value) {
        this.wVariant = value;
        this.value = value;
        kind = KIND_W;
    }

    public ChoiceValue(TeletexString value) {
        this.yVariant = value;
        this.value = value;
        kind = KIND_Y;
    }

    public ChoiceValue(BMPString value) {
        this.vVariant = value;
        this.value = value;
        kind = KIND_V;
    }

    public ChoiceValue(UTF8String value) {
        this.aVariant = value;
        this.value = value;
        kind = KIND_A;
    }

    public ASN1Value getValue() {
        return value;
    }

    public int getKind() {
        return kind;
    }

    private static final Fallback DEFAULT = new Fallback();

    /**
     * Only the field for the new kind is assigned and the other typed fields keep what they held.
     * For example, after switching from an IA5String to a UTF8String, getWVariant still returns
     * the old string while getKind reports KIND_A.
     */
    public void setValue(ASN1Value value) {
        this.value = value;
        if (value instanceof IA5String) {
            wVariant = (IA5String) value;
            this.kind = KIND_W;
        } else if (value instanceof TeletexString) {
            yVariant = (TeletexString) value;
            this.kind = KIND_Y;
        } else if (value instanceof UTF8String) {
            aVariant = (UTF8String) value;
            this.kind = KIND_A;
        } else if (value instanceof BMPString) {
            vVariant = (BMPString) value;
            this.kind = KIND_V;
        } else {
            throw new IllegalArgumentException(errorText);
        }

    }
    /**
     * Message for the rejection in setValue, computed once when the class is initialised.
     */
    private static final String errorText= decode("");

    /**
     * XOR-decodes an obfuscated string literal
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        do {
            int key;
            // The key cycles through seven values by position i % 7, so characters seven places
            // apart share the same mask.
            switch (i % 7) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 26;
                    break;
                case 4:
                    key = 17;
                    break;
                case 5:
                    key = 39;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (121 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public String toString() {
        return value.toString();
    }

    /**
     * Returns the chosen alternative's own tag, so a decoder tells the variant apart purely by
     * tag.
     */
    public Tag getTag() {
        return value.getTag();
    }

    public void encode(OutputStream out) throws IOException {
        value.encode(out);
    }

    /**
     * A caller-supplied tag is applied to the chosen alternative instead of its own tag.
     */
    public void encode(Tag tag, OutputStream out) throws IOException {
        value.encode(tag, out);
    }

    /**
     * Returns the shared default instance for this type
     *
     * @return the shared default instance for this type
     */
    public static Fallback getDefault() {
        // Returns the same static instance on every call.
        return DEFAULT;
    }

}
