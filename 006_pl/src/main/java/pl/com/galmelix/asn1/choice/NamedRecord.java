package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.xml.XmlNodeBase;

public class NamedRecord implements ASN1Value {
    private OBJECT_IDENTIFIER name;

    public NamedRecord(OBJECT_IDENTIFIER name, Choice info) {
        this.encoder = new SEQUENCE();
        this.encoder.addElement(name);
        this.encoder.addElement(info);
        this.name = name;
        this.info = info;
        if (XmlNodeBase.getTag()!=null) {
            ExtensionDecoder.setCache(new int[3]);
        }
    }

    private Choice info;

    public OBJECT_IDENTIFIER getName() {
        return name;
    }

    public Choice getInfo() {
        return info;
    }

    private SEQUENCE encoder;

    static Tag getDefaultTag() {
        return TAG;
    }

    /**
     * Returns the tag that will be applied to encoding of this object
     *
     * @return the
     *         tag that will be applied to encoding of this object
     */

    public Tag getTag() {
        return TAG;
    }

    /**
     * Encode the object-body
     */
    public void encode(OutputStream out) throws IOException {
        encoder.encode(out);
    }

    /**
     * Encode the object-body
     */
    public void encode(Tag tag, OutputStream out) throws IOException {
        encoder.encode(tag, out);
    }

    private static final Tag TAG = SEQUENCE.TAG;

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
