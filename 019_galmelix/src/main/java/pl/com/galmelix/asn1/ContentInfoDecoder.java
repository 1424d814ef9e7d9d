package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.uc;

/**
 * Reads a sequence into a Body in this order: version, Header, optional algorithm id, optional
 * extra value, a critical flag defaulting to false, and an optional list under tag 0.
 */
public class ContentInfoDecoder implements org.mozilla.jss.asn1.h {
    org.mozilla.jss.asn1.yb template;

    public boolean a(org.mozilla.jss.asn1.gc tag) {
        return Body.TAG.equals(tag);
    }

    public org.mozilla.jss.asn1.j a(InputStream istream)
            throws InvalidBERException, IOException {
        return a(Body.TAG, istream);
    }

    public org.mozilla.jss.asn1.j a(org.mozilla.jss.asn1.gc tag,
                                    InputStream istream) throws InvalidBERException, IOException {
        boolean skip = CertificateUtils.disabled;
        org.mozilla.jss.asn1.bc sequence = (org.mozilla.jss.asn1.bc) this.template
                .a(tag, istream);

        // The Body is created from the Header at index 1 first, because the version at index 0 can
        // only be set on an existing Body.
        Header header = (Header) sequence.a(1);
        Body body = new Body(header);
        body.setVersion((uc) sequence.a(0));

        // Indices follow the template order in the constructor. A null at an index is treated as
        // an absent optional field and skipped.
        org.mozilla.jss.asn1.j item = sequence.a(2);

        do {
            if (skip)
                break;
            else if (item != null) {
                org.mozilla.jss.asn1.rb algId = (org.mozilla.jss.asn1.rb) sequence.a(2);
                body.setAlgorithmId(algId);
            }
            item = sequence.a(3);
        } while (false);

        do {
            if (skip)
                break;
            else if (item != null) {
                body.setExtra((uc) sequence.a(3));
            }

            // Index 4 is not null-checked because the constructor registers it with a false
            // default.
            org.mozilla.jss.asn1.o critical = (org.mozilla.jss.asn1.o) sequence
                    .a(4);
            body.setCritical(critical);
            item = sequence.a(5);
        } while (false);

        if (item != null) {
            org.mozilla.jss.asn1.bc csequence = (org.mozilla.jss.asn1.bc) sequence
                    .a(5);
            body.setEntries(csequence);
        }

        return body;
    }

    /**
     * The field order here fixes the indices read above, so inserting or moving a field shifts
     * every later index.
     */
    public ContentInfoDecoder() {
        this.template = new org.mozilla.jss.asn1.yb();

        org.mozilla.jss.asn1.nb applicationTag = (org.mozilla.jss.asn1.nb) uc
                .d();
        uc version = new uc(Body.getDefaultVersion());
        this.template.a(applicationTag, version);
        this.template.a(Header.getTemplate());
        this.template.b(org.mozilla.jss.asn1.rb.e());
        this.template.b(uc.d());

        org.mozilla.jss.asn1.p critical = org.mozilla.jss.asn1.o.b();
        org.mozilla.jss.asn1.o falseValue = new org.mozilla.jss.asn1.o(false);
        this.template.a(critical, falseValue);

        org.mozilla.jss.asn1.xb extraEntries = new org.mozilla.jss.asn1.xb(
                org.mozilla.jss.d.a.f.d());
        this.template.b(new org.mozilla.jss.asn1.gc(0L), extraEntries);
    }
}
