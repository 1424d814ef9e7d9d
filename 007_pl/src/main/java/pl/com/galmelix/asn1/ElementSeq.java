package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ad;

/* Sequence holding the parent and an optional list of elements
 */
public class ElementSeq implements ASN1Value {
    private Certificate2 parent = null;
    private ad value = null;
    private ad encoder = null;

    private static final Tag tag = ad.d;
    private static final Payload template = new Payload();

    /* Gets the parent */
    public Certificate2 getParent() {
        return parent;
    }

    /* Counts the elements of the sequence */
    public int size() {
        int condition = MessageDecoder.getCode();
        if (condition != 0 && value == null) {
            return 0;
        }
        return value.a_4();
    }

    /* Gets the element at the given index */
    public org.mozilla.jss.d.a.f get(int idx) {
        int condition = MessageDecoder.getCode();
        ASN1Value element = value;
        if (condition != 0) {
            if (value == null) {
                throw new ArrayIndexOutOfBoundsException();
            }
            element = value.a(idx);
        }
        return (org.mozilla.jss.d.a.f) element;
    }

    /* Initializes the sequence with its parent and elements */
    public ElementSeq(Certificate2 parent, ad value) {
        int condition = MessageDecoder.getCode();
        this.value = null;
        encoder = null;

        encoder = new ad();
        this.parent = parent;
        encoder.a(parent);
        ad target = value;
        if (condition != 0) {
            if (value == null) {
                return;
            }
            this.value = value;
            target = encoder;
        }
        target.a(value);
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        encoder.a(implicitTag, ostream);
    }

    /* Gets the template of the sequence */
    public static Payload getTemplate() {
        return template;
    }

    static Tag getDefaultTag() {
        return tag;
    }
}
