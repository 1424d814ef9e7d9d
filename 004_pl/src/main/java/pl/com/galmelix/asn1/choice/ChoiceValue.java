/*
 * Holds one of four string types, IA5String, TeletexString, BMPString or UTF8String, as an ASN.1
 * CHOICE. Each typed constructor fills its own field, selected and variantIndex, while the generic
 * constructor goes through setChoice, which picks the field by runtime type. Tag, encoding and
 * toString all delegate to selected, so the output is exactly that of the chosen string, with no
 * wrapper of its own.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.BMPString;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.TeletexString;
import org.mozilla.jss.asn1.UTF8String;

public class ChoiceValue implements ASN1Value {
    private IA5String firstVariant;
    private TeletexString secondVariant;
    private BMPString thirdVariant;
    private UTF8String fourthVariant;

    public BMPString getThirdVariant() {
        return thirdVariant;
    }

    public IA5String getFirstVariant() {
        return firstVariant;
    }

    public UTF8String getFourthVariant() {
        return fourthVariant;
    }

    public TeletexString getSecondVariant() {
        return secondVariant;
    }

    public static final int TAG_ZERO = 0;
    public static final int TAG_ONE = 1;
    public static final int TAG_TWO = 2;
    public static final int TAG_THREE = 3;

    /**
     * Matches TAG_ZERO through TAG_THREE for the filled variant; -1 means no variant has been set.
     */
    private int variantIndex = -1;

    public ChoiceValue(ASN1Value choice) {
        setChoice(choice);
    }

    public ChoiceValue(IA5String p) {
        this.firstVariant = p;
        selected = firstVariant;
        variantIndex = 0;
    }

    public ChoiceValue(TeletexString b) {
        this.secondVariant = b;
        selected = secondVariant;
        variantIndex = 1;
    }

    public ChoiceValue(BMPString gt) {
        this.thirdVariant = gt;
        selected = thirdVariant;
        variantIndex = 2;
    }

    public ChoiceValue(UTF8String utf) {
        this.fourthVariant = utf;
        selected = fourthVariant;
        variantIndex = 3;
    }

    /**
     * Although it is declared after the constructors, this initialiser runs before their bodies,
     * so the assignments made in them are kept.
     */
    ASN1Value selected = null;

    public ASN1Value getSelected() {
        return selected;
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public void setChoice(ASN1Value choice) {
        boolean handler = PairDecoder.needsInitialization();
        // selected is assigned before any type check, so it already holds choice if an exception
        // follows. When PairDecoder.needsInitialization() is true, this branch never returns
        // normally.
        selected = choice;
        if (handler) {
            if (choice instanceof IA5String) {
                thirdVariant = (BMPString) choice;
                variantIndex = 2;
            }
            throw new IllegalArgumentException(errorText);
        }
        // The instanceof chain maps IA5String to 0, TeletexString to 1, UTF8String to 3 and
        // BMPString to 2. Any other type, and null, raises IllegalArgumentException with
        // errorText.
        if (choice instanceof IA5String) {
            firstVariant = (IA5String) choice;
            variantIndex = 0;
        } else if (choice instanceof TeletexString) {
            secondVariant = (TeletexString) choice;
            variantIndex = 1;
        } else if (choice instanceof UTF8String) {
            fourthVariant = (UTF8String) choice;
            variantIndex = 3;
        } else if (choice instanceof BMPString) {
            thirdVariant = (BMPString) choice;
            variantIndex = 2;
        } else {
            throw new IllegalArgumentException(errorText);
        }
    }

    public String toString() {
        return selected.toString();
    }

    public Tag getTag() {
        return selected.getTag();
    }

    public void encode(OutputStream ostream) throws IOException {
        selected.encode(ostream);
    }

    public void encode(Tag tag, OutputStream ostream) throws IOException {
        selected.encode(tag, ostream);
    }

    private static final ChoiceValueDecoder helper;
    private static final String errorText;

    static {
        // the message text is stored masked and unmasked here
        char[] chars = "".toCharArray();
        // Each char is XORed with 8 ^ key, where key cycles through seven values chosen by index %
        // 7. The result is interned as errorText, the message used by setChoice's exceptions.
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 64;
                    break;
                case 4:
                    key = 120;
                    break;
                case 5:
                    key = 118;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (8 ^ key));
            index++;
        } while (index < chars.length);
        errorText = new String(chars).intern();
        helper = new ChoiceValueDecoder();
    }

    public static ChoiceValueDecoder getHelper() {
        return helper;
    }
}
