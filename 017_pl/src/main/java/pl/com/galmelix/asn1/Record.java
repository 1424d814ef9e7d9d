/*
 * Groups a Credentials value, an Item key, a time, an optional second time and an optional list of
 * extensions. The constructor sets the first four parts, and the extension list is attached
 * afterwards through setAttributes, as RecordDecoder does. Each call to encode builds a new
 * SEQUENCE from the four constructor parts. The second time goes under an explicit [0] tag, and
 * only when it is set.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Extension;

public class Record implements ASN1Value {
    private static final Tag DEFAULT_TAG = SEQUENCE.TAG;
    private static final RecordDecoder DECODER = new RecordDecoder();

    private Credentials certificate = null;
    private Item key = null;
    private GeneralizedTime name = null;
    private GeneralizedTime value = null;
    private SEQUENCE attributes;

    public boolean hasAttributes() {
        // True only for a non-null list that has at least one entry.
        return (attributes != null && attributes.size() > 0);
    }


    public SEQUENCE getAttributes() {
        return attributes;
    }


    public boolean hasAttribute(OBJECT_IDENTIFIER oid) {
        return (findAttribute(oid) != null);
    }


    /**
     * Scans in order and returns the first extension whose id equals oid. It returns null when
     * nothing matches or there is no list. Each element must be an Extension or the cast fails.
     */
    public Extension findAttribute(OBJECT_IDENTIFIER oid) {
        if (attributes == null) {
            return null;
        }

        for (int i = 0; i < attributes.size(); i++) {
            Extension current = (Extension) attributes.elementAt(i);
            if (oid.equals(current.getExtnId())) {
                return current;
            }
        }
        return null;
    }


    public void setAttributes(SEQUENCE attributes) {
        this.attributes = attributes;
    }


    public Record(Credentials certificate, Item key, GeneralizedTime name, GeneralizedTime value) {
        this.certificate = certificate;
        this.key = key;
        this.name = name;
        this.value = value;
    }

    public Credentials getCertificate() {
        return certificate;
    }

    public int getCount() {
        return 0;
    }

    public Extension getAttribute(int index) {
        return null;
    }

    @Override
    public Tag getTag() {
        return null;
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        SEQUENCE encoder = new SEQUENCE();
        encoder.addElement(certificate);
        encoder.addElement(key);
        encoder.addElement(name);
        if (value != null) {
            EXPLICIT v = new EXPLICIT(Tag.get(0L), value);
            encoder.addElement(v);
        }

        // getTag returns null and encode(ostream) passes null, so in that case the sequence is
        // written with its own universal tag.
        if (tag != null) {
            encoder.encode(tag, ostream);
        } else {
            encoder.encode(ostream);
        }
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(null, ostream);
    }

    public Item getKey() {
        return key;
    }

    public GeneralizedTime getName() {
        return name;
    }

    public GeneralizedTime getValue() {
        return value;
    }

    public static RecordDecoder getDecoder() {
        return DECODER;
    }

    static Tag getStaticTag() {
        return DEFAULT_TAG;
    }
}
