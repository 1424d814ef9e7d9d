package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.c.c;

/**
 * Decodes the sequence written by SignedContent.a: a Version followed by an optional signer.
 */
public class SignedContentDecoder implements org.mozilla.jss.asn1.h {
    org.mozilla.jss.asn1.yb template;

    public boolean a(org.mozilla.jss.asn1.gc tag) {
        return SignedContent.tag.equals(tag);
    }

    public org.mozilla.jss.asn1.j a(InputStream istream)
            throws InvalidBERException, IOException {
        return a(SignedContent.tag, istream);
    }

    public org.mozilla.jss.asn1.j a(org.mozilla.jss.asn1.gc tag,
                                    InputStream istream) throws InvalidBERException, IOException {
        org.mozilla.jss.asn1.bc sequence = (org.mozilla.jss.asn1.bc) this.template
                .a(tag, istream);

        Version version = (Version) sequence.a(0);
        SignedContent sc = new SignedContent(version);
        boolean skip = CertificateUtils.disabled;

        // The signer at index 1 is read only for versions 0 and 1. For any other version the
        // signer stays unset, even if one is present in the input.
        if (!skip && version.getValue().intValue() == 0) {
            c signer = (c) sequence.a(1);
            sc.setSigner(signer);
        } else if (version.getValue().intValue() == 1) {
            c signer = (c) sequence.a(1);
            sc.setSigner(signer);
        }

        return sc;
    }

    /**
     * The order must match the indices read above: the Version at index 0 and the signer at index
     * 1.
     */
    public SignedContentDecoder() {
        this.template = new org.mozilla.jss.asn1.yb();

        this.template.a(Version.getTemplate());
        this.template.b(c.f());
    }
}
