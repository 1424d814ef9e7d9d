package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.pkix.primitive.Name;

public class GeneralNameDecoder implements ASN1Template {

    private CHOICE.Template template = new CHOICE.Template();

    public GeneralNameDecoder() {
        template.addElement(Tag.get(0), OtherName.getTemplate());
        template.addElement(Tag.get(1), IA5String.getTemplate());
        template.addElement(Tag.get(2), IA5String.getTemplate());
        EXPLICIT.Template n = new EXPLICIT.Template(Tag.get(4), Name.getTemplate());
        template.addElement(n);
        template.addElement(Tag.get(6), IA5String.getTemplate());
        template.addElement(Tag.get(7), OCTET_STRING.getTemplate());
        template.addElement(Tag.get(8), OBJECT_IDENTIFIER.getTemplate());
    }

    public boolean tagMatch(Tag tag) {
        return template.tagMatch(tag);
    }

    public ASN1Value decode(InputStream istream)
            throws IOException, InvalidBERException {
        CHOICE gn = (CHOICE) template.decode(istream);
        Tag c = gn.getTag();
        String[] s = getStrings();
        boolean match = c.equals(Tag.get(0));
        // once strings have been set, only the first tag check decides the result
        if (null == s) {
            if (match) {
                return new GeneralName(0,
                        new IA5String(text));
            } else if (c.equals(Tag.get(1))) {
                return new GeneralName(1,
                        gn.getValue());
            } else if (c.equals(Tag.get(2))) {
                return new GeneralName(2,
                        gn.getValue());
            } else if (c.equals(Tag.get(3))) {
                return null;
            } else if (c.equals(Tag.get(4))) {
                EXPLICIT j = (EXPLICIT) gn.getValue();
                return new GeneralName(4,
                        j.getContent());
            } else if (c.equals(Tag.get(5))) {
                return null;
            } else if (c.equals(Tag.get(6))) {
                return new GeneralName(6,
                        gn.getValue());
            } else if (c.equals(Tag.get(7))) {
                return new GeneralName(7,
                    gn.getValue());
            }
            match = c.equals(Tag.get(8));
        }
        if (match) {
            return new GeneralName(8,
                    gn.getValue());
        } else {
            return null;
        }
    }

    public ASN1Value decode(Tag tag, InputStream istream)
            throws IOException, InvalidBERException {
        return decode(istream);
    }

    public static void setStrings(String[] strings) {
        GeneralNameDecoder.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }

    private static String[] strings;

    private final static String text;

    static {

        setStrings(null);
        String s = "";
        final char D = 72;
        char[] C = s.toCharArray();
        for (int i = 0, j = C.length; j > i; i++) {
            switch (i % 7) {
                case 0:
                    C[i] ^= D ^ 0x5D;
                    break;
                case 1:
                    C[i] ^= D ^ 0x57;
                    break;
                case 2:
                    C[i] ^= D ^ 0x5B;
                    break;
                case 3:
                    C[i] ^= D ^ 0x58;
                    break;
                case 4:
                    C[i] ^= D ^ 0x67;
                    break;
                case 5:
                    C[i] ^= D ^ 0x53;
                    break;
                default:
                    C[i] ^= D ^ 0x67;
            }
        }
        text = new String(C).intern();
    }
}
