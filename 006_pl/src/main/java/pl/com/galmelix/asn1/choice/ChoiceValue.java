package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.A;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.v;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.asn1.y;

public class ChoiceValue implements j {

    public static final int KIND_W = 0;
    public static final int KIND_Y = 1;
    public static final int KIND_V = 2;
    public static final int KIND_A = 3;
    private w wVariant;
    private y yVariant;
    private v vVariant;
    private A aVariant;

    private int kind = -1;


    j value = null;

    public v getVVariant() {
        return vVariant;
    }

    public w getWVariant() {
        return wVariant;
    }

    public A getAVariant() {
        return aVariant;
    }

    public y getYVariant() {
        return yVariant;
    }

    public ChoiceValue(j value) {
        this.setValue(value);
    }

    public ChoiceValue(w value) {
        this.wVariant = value;
        this.value = value;
        kind = KIND_W;
    }

    public ChoiceValue(y value) {
        this.yVariant = value;
        this.value = value;
        kind = KIND_Y;
    }

    public ChoiceValue(v value) {
        this.vVariant = value;
        this.value = value;
        kind = KIND_V;
    }

    public ChoiceValue(A value) {
        this.aVariant = value;
        this.value = value;
        kind = KIND_A;
    }

    public j getValue() {
        return value;
    }

    public int getKind() {
        return kind;
    }

    private static final Fallback DEFAULT = new Fallback();

    public void setValue(j value) {
        this.value = value;
        if (value instanceof w) {
            wVariant = (w) value;
            this.kind = KIND_W;
        } else if (value instanceof y) {
            yVariant = (y) value;
            this.kind = KIND_Y;
        } else if (value instanceof A) {
            aVariant = (A) value;
            this.kind = KIND_A;
        } else if (value instanceof v) {
            vVariant = (v) value;
            this.kind = KIND_V;
        } else {
            throw new IllegalArgumentException(errorText);
        }

    }
    private static final String errorText= decode("");

    /**
     * XOR-decodes an obfuscated string literal
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        do {
            int key;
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

    public ai a_3() {
        return value.a_3();
    }

    public void a(OutputStream out) throws IOException {
        value.a(out);
    }

    public void a(ai tag, OutputStream out) throws IOException {
        value.a(tag, out);
    }

    /**
     * Returns the shared default instance for this type
     *
     * @return the shared default instance for this type
     */
    public static Fallback getDefault() {
        return DEFAULT;
    }

}
