package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ao;
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.xml.XmlNodeBase;

public class EnvelopeSequence implements org.mozilla.jss.asn1.j {

    private org.mozilla.jss.d.c.l header;
    private ao key;
    private ay value;
    private ad container;

    public ao getKey() { return key; }
    public org.mozilla.jss.d.c.l getHeader() { return header; }
    public ay getValue() { return value; }

    /**
     * The first element is always added to the container, before any other.
     */
    public EnvelopeSequence(org.mozilla.jss.d.c.l first, ao second, ay third) {
        boolean isNotReady = CodecRegistry.isNotReady();
        header = first;
        key = second;
        value = third;
        container = new ad();
        container.a(first);
        // With the flag clear the second element follows, and the third only when it is non-null.
        if (isNotReady) {

            ad tmp = container;
            tmp.a(second);

            if(value != null) {
                tmp = container;
                tmp.a(value);
            }

        } else {
            container.a(third);
        }
        if(!isNotReady)
            XmlNodeBase.setRegistry(new XmlNodeBase[3]);
    }

    static ai tag = ad.e;

    @Override
    public ai a_3() { return tag; }

    @Override
    public void a(OutputStream obj) throws IOException { a(tag, obj); }

    @Override
    public void a(ai obj, OutputStream obj1) throws IOException { container.a(obj, obj1); }

    public static EnvelopeSequenceTemplate getInstance() { return instance; }

    private static EnvelopeSequenceTemplate instance = new EnvelopeSequenceTemplate();

}
