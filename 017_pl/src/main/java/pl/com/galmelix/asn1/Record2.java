/*
 * Pairs a Bundle2 with an optional summary Bundle and encodes them as a SEQUENCE prepared once in
 * the constructor. RecordTemplate decodes the same two-element layout and passes both parts back
 * through this constructor.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class Record2 implements ASN1Value {
    private static final Tag tag = SEQUENCE.TAG;
    private static final RecordTemplate template = new RecordTemplate();
    private Bundle2 bundle;
    private SEQUENCE contents = new SEQUENCE();
    private Bundle summary;

    public Bundle2 getBundle() {
        return this.bundle;
    }

    public Bundle getSummary() {
        return this.summary;
    }

    /**
     * The bundle is always the first element. With mode 0 a null summary is left out, so the
     * encoded SEQUENCE then has one element.
     */
    public Record2(Bundle2 bundle2, Bundle summary) {
        this.bundle = bundle2;
        this.contents.addElement(bundle2);
        if (Credentials.mode == 0) {
            this.summary = summary;
            if (summary == null) {
                return;
            }
        }
        this.contents.addElement(summary);
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        encode(tag, out);
    }

    @Override
    public void encode(Tag tag, OutputStream out) throws IOException {
        // Encodes the SEQUENCE fixed at construction under the supplied tag.
        this.contents.encode(tag, out);
    }

    public static RecordTemplate getTemplate() {
        return template;
    }

    static Tag getStaticTag() {
        return tag;
    }
}
