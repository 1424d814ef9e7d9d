package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.u;
import org.mozilla.jss.asn1.v;
import org.mozilla.jss.asn1.x;
import org.mozilla.jss.asn1.z;

public class ChoiceValue implements ASN1Value {
    private v firstVariant;
    private x secondVariant;
    private u thirdVariant;
    private z fourthVariant;

    public u getThirdVariant() {
        return thirdVariant;
    }

    public v getFirstVariant() {
        return firstVariant;
    }

    public z getFourthVariant() {
        return fourthVariant;
    }

    public x getSecondVariant() {
        return secondVariant;
    }

    public static final int TAG_ZERO = 0;
    public static final int TAG_ONE = 1;
    public static final int TAG_TWO = 2;
    public static final int TAG_THREE = 3;

    private int variantIndex = -1;

    public ChoiceValue(ASN1Value choice) {
        setChoice(choice);
    }

    public ChoiceValue(v p) {
        this.firstVariant = p;
        selected = firstVariant;
        variantIndex = 0;
    }

    public ChoiceValue(x b) {
        this.secondVariant = b;
        selected = secondVariant;
        variantIndex = 1;
    }

    public ChoiceValue(u gt) {
        this.thirdVariant = gt;
        selected = thirdVariant;
        variantIndex = 2;
    }

    public ChoiceValue(z utf) {
        this.fourthVariant = utf;
        selected = fourthVariant;
        variantIndex = 3;
    }

    ASN1Value selected = null;

    public ASN1Value getSelected() {
        return selected;
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public void setChoice(ASN1Value choice) {
        boolean handler = PairDecoder.needsInitialization();
        selected = choice;
        if (handler) {
            if (choice instanceof v) {
                thirdVariant = (u) choice;
                variantIndex = 2;
            }
            throw new IllegalArgumentException(errorText);
        }
        if (choice instanceof v) {
            firstVariant = (v) choice;
            variantIndex = 0;
        } else if (choice instanceof x) {
            secondVariant = (x) choice;
            variantIndex = 1;
        } else if (choice instanceof z) {
            fourthVariant = (z) choice;
            variantIndex = 3;
        } else if (choice instanceof u) {
            thirdVariant = (u) choice;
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
