package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

import pl.com.galmelix.xml.XmlNodeBase;

public class NamedRecord implements j {
    private T name;

    public NamedRecord(T name, Choice info) {
        this.encoder = new ad();
        this.encoder.a(name);
        this.encoder.a(info);
        this.name = name;
        this.info = info;
        if (XmlNodeBase.getTag()!=null) {
            ExtensionDecoder.setCache(new int[3]);
        }
    }

    private Choice info;

    public T getName() {
        return name;
    }

    public Choice getInfo() {
        return info;
    }

    private ad encoder;

    static ai getTag() {
        return TAG;
    }

    /**
     * Returns the tag that will be applied to encoding of this object
     *
     * @return the
     *         tag that will be applied to encoding of this object
     */

    public ai a_3() {
        return TAG;
    }

    /**
     * Encode the object-body
     */
    public void a(OutputStream out) throws IOException {
        encoder.a(out);
    }

    /**
     * Encode the object-body
     */
    public void a(ai tag, OutputStream out) throws IOException {
        encoder.a(tag, out);
    }

    private static final ai TAG = ad.d;

    /**
     * Returns the shared default instance for this type
     *
     * @return the shared default instance for this type
     */
    public static Payload getDefault() {
        return DEFAULT;
    }

    private static final Payload DEFAULT = new Payload();
}
