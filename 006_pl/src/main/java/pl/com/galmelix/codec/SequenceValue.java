package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class SequenceValue implements j {

    private ad fields = new ad();

    private T header;

    private ad extras;

    private static final ai SEQUENCE_TAG = ad.d;

    private static final SequenceTemplate TEMPLATE = new SequenceTemplate();

    public SequenceValue(T header, ad extras) {
        fields.a(header);
        fields.a(extras);
        this.header = header;
        this.extras = extras;
    }

    public SequenceValue(T header) {
        fields.a(header);
        this.header = header;
    }

    public T getHeader() {
        return header;
    }

    public ad getExtras() {
        return extras;
    }

    public Attribute2[] getEntries() {
        ChoiceTemplate2.getKeys();
        if ((extras == null)) {
            return new Attribute2[0];
        }

        Attribute2[] attributes = new Attribute2[extras.a_4()];
        int i = 0;
        while ((i < attributes.length)) {
            attributes[i] = (Attribute2) extras.a(i);
            i++;
        }
        return attributes;
    }

    public ai a_3() {
        return SEQUENCE_TAG;
    }

    public void a(OutputStream os) throws IOException {
        fields.a(os);
    }

    public void a(ai aTag, OutputStream os) throws IOException {
        fields.a(aTag, os);
    }

    public static SequenceTemplate getTemplate() {
        return TEMPLATE;
    }

    static ai getSequenceTag() {
        return SEQUENCE_TAG;
    }

}
