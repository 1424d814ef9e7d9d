package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.d;

public class RecordTemplate implements h {

    private aa templates = new aa();

    private static final String LABEL = decodeLabel("");

    {
        templates.a(d.c(), new d(new T(LABEL)));
        templates.a(org.mozilla.jss.asn1.V.d());
        templates.b(ValueSet.getTemplate());
    }

    public boolean a(ai atag) {
        return RecordValue.getRecordTag().equals(atag);
    }

    public j a(InputStream is) throws InvalidBERException, IOException {
        return a(RecordValue.getRecordTag(), is);
    }

    public j a(ai atag, InputStream is) throws InvalidBERException, IOException {
        final ad seq = (ad) templates.a(atag, is);
        return new RecordValue((d) seq.a(0), (org.mozilla.jss.asn1.V) seq.a(1), (ValueSet) seq.a(2));
    }

    // The label is stored XOR-masked and unmasked once when the class loads.
    private static String decodeLabel(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 26;
                    break;
                case 4:
                    key = 93;
                    break;
                case 5:
                    key = 64;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (59 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
