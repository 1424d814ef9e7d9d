package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.gc;

/**
 * Decodes a choice told apart by tag numbers 0 to 8. The constructor registers only tags 1, 2, 4,
 * 6, 7 and 8, and each of these gets an Item carrying that number.
 */
public class ChoiceDecoder2 implements org.mozilla.jss.asn1.h {
    private org.mozilla.jss.asn1.gb registry;

    public boolean a(gc tag) {
        return this.registry.a(tag);
    }

    public org.mozilla.jss.asn1.j a(InputStream in) throws IOException,
            InvalidBERException {
        boolean skip = CertificateUtils.disabled;
        org.mozilla.jss.asn1.fb item = (org.mozilla.jss.asn1.fb) this.registry
                .a(in);
        org.mozilla.jss.asn1.gc tag = item.a();

        // Tags are tested in ascending order. Tags 0, 3 and 5, and any tag with no branch, give
        // null rather than an Item.
        boolean matches = tag.equals(gc.a(0L));
        if (!skip) {
            if (matches)
                return null;
            matches = tag.equals(gc.a(1L));
        }
        if (!skip) {
            if (matches)
                return new Item(1, item.a_3());
            matches = tag.equals(gc.a(2L));
        }
        if (!skip) {
            if (matches)
                return new Item(2, item.a_3());
            matches = tag.equals(gc.a(3L));
        }
        if (!skip) {
            if (matches)
                return null;
            matches = tag.equals(gc.a(4L));
        }
        if (!skip) {
            if (matches) {
                // Tag 4 is registered through a jb wrapper, so its value sits one level deeper and
                // is unwrapped before the Item is built.
                org.mozilla.jss.asn1.ib wrap = (org.mozilla.jss.asn1.ib) item.a_3();
                return new Item(4, wrap.a_3());
            }
            matches = tag.equals(gc.a(5L));
        }
        if (!skip) {
            if (matches)
                return null;
            matches = tag.equals(gc.a(6L));
        }
        if (!skip) {
            if (matches)
                return new Item(6, item.a_3());
            matches = tag.equals(gc.a(7L));
        }
        if (!skip) {
            if (matches)
                return new Item(7, item.a_3());
            matches = tag.equals(gc.a(8L));
        }

        if (matches) {
            return new Item(8, item.a_3());
        }

        return null;
    }

    /**
     * The tag argument is ignored, and decoding always starts from the stream.
     */
    public org.mozilla.jss.asn1.j a(gc tag, InputStream in) throws IOException,
            InvalidBERException {
        return a(in);
    }

    /**
     * Each tag registered here needs a matching branch in a(InputStream), or its decoded value
     * ends in a null return.
     */
    public ChoiceDecoder2() {
        this.registry = new org.mozilla.jss.asn1.gb();
        this.registry.a(gc.a(1L), org.mozilla.jss.asn1.s.a_4());
        this.registry.a(gc.a(2L), org.mozilla.jss.asn1.s.a_4());

        org.mozilla.jss.asn1.jb jb = new org.mozilla.jss.asn1.jb(gc.a(4L),
                org.mozilla.jss.d.c.l.m());
        this.registry.a(jb);

        this.registry.a(gc.a(6L), org.mozilla.jss.asn1.s.a_4());
        this.registry.a(gc.a(7L), org.mozilla.jss.asn1.tb.d());
        this.registry.a(gc.a(8L), org.mozilla.jss.asn1.rb.e());
    }
}
