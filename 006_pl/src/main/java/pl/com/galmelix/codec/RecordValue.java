package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.d;

public class RecordValue implements j {

    private static final String LABEL = decodeLabel("");

    private ad fields;

    private org.mozilla.jss.asn1.V attributes = null;

    private ValueSet constraints = null;

    private d name = new d(new T(LABEL));

    private final static ai RECORD_TAG = ad.d;

    private static final RecordTemplate TEMPLATE = new RecordTemplate();

    public RecordValue(d name, org.mozilla.jss.asn1.V extras, ValueSet constraints) {
        attributes = extras;
        this.constraints = constraints;
        this.name = name;
        fields = new ad();
        fields.a(name);
        fields.a(extras);
        fields.a(constraints);
    }

    public org.mozilla.jss.asn1.V getAttributes() {
        return attributes;
    }

    public void setAttributes(org.mozilla.jss.asn1.V attributes) {
        this.attributes = attributes;
    }

    public ValueSet getConstraints() {
        return constraints;
    }

    public void setConstraints(ValueSet constraints) {
        this.constraints = constraints;
    }

    public d getName() {
        return name;
    }

    public void setName(d name) {
        this.name = name;
    }

    public ai a_3() {
        return RECORD_TAG;
    }

    public void a(OutputStream os) throws IOException {
        fields.a(os);
    }

    public void a(ai aTag, OutputStream os) throws IOException {
        fields.a(aTag, os);
    }

    public static RecordTemplate getTemplate() {
        return TEMPLATE;
    }

    static ai getRecordTag() {
        return RECORD_TAG;
    }

    // The label is stored XOR-masked and unmasked once when the class loads.
    private static String decodeLabel(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 43;
                    break;
                case 4:
                    key = 114;
                    break;
                case 5:
                    key = 36;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (99 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

}
