package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.uc;

/**
 * Inverse of ExtendedInfo.a: reads the fields at indices 0 to 9 in the order the constructor
 * registers them.
 */
public class ExtendedInfoDecoder implements org.mozilla.jss.asn1.h {
    org.mozilla.jss.asn1.yb template;

    public boolean a(org.mozilla.jss.asn1.gc tag) {
        return ExtendedInfo.tag.equals(tag);
    }

    public org.mozilla.jss.asn1.j a(InputStream istream) throws InvalidBERException, IOException {
        return a(ExtendedInfo.tag, istream);
    }

    public org.mozilla.jss.asn1.j a(org.mozilla.jss.asn1.gc tag, InputStream istream) throws InvalidBERException, IOException {
        boolean skip = CertificateUtils.disabled;
        org.mozilla.jss.asn1.bc sequence = (org.mozilla.jss.asn1.bc) this.template.a(tag, istream);

        // Indices 0 to 4 are passed to the constructor. The version is set afterwards because the
        // constructor forces it to 1.
        uc version = (uc) sequence.a(0);
        org.mozilla.jss.asn1.rb algorithmId = (org.mozilla.jss.asn1.rb) sequence.a(1);
        Header header = (Header) sequence.a(2);
        uc identifier = (uc) sequence.a(3);
        org.mozilla.jss.asn1.lc name = (org.mozilla.jss.asn1.lc) sequence.a(4);
        ExtendedInfo extInfo = new ExtendedInfo(algorithmId, header, identifier, name);

        extInfo.setVersion(version);

        // Each optional index is null-checked before its cast. Index 6 (critical) is not, because
        // it has a false default in the template.
        org.mozilla.jss.asn1.j node = sequence.a(5);

        do {
            if (skip)
                break;
            else if (node != null) {
                Extension extension = (Extension) sequence.a(5);
                extInfo.setExtension(extension);
            }

            org.mozilla.jss.asn1.o critical = (org.mozilla.jss.asn1.o) sequence.a(6);
            extInfo.setCritical(critical);
            node = sequence.a(7);
        } while (false);

        do {
            if (skip)
                break;
            else if (node != null) {
                uc extra = (uc) sequence.a(7);
                extInfo.setExtra(extra);
            }
            node = sequence.a(8);
        } while (false);

        do {
            if (skip)
                break;
            else if (node != null) {
                // Index 8 arrives wrapped in an ib, so its inner value is unwrapped before it is
                // stored.
                org.mozilla.jss.asn1.ib imp = (org.mozilla.jss.asn1.ib) sequence.a(8);
                org.mozilla.jss.asn1.e eti =
                        (org.mozilla.jss.asn1.e) imp.a_3();

                extInfo.setExtensionValue(eti);
            }
            node = sequence.a(9);
        } while (false);

        // When index 9 is absent, entries stays null on the result, and hasEntries, findEntry,
        // addEntry and a() then throw NullPointerException.
        if (node != null) {
            bc entries = (bc) sequence.a(9);
            extInfo.setEntries(entries);
        }

        return extInfo;
    }

    /**
     * The order here defines indices 0 to 9 read above, and it must match the write order in
     * ExtendedInfo.a.
     */
    public ExtendedInfoDecoder() {
        this.template = new org.mozilla.jss.asn1.yb();

        this.template.a(uc.d());
        this.template.a(org.mozilla.jss.asn1.rb.e());
        this.template.a(Header.getTemplate());
        this.template.a(uc.d());
        this.template.a(org.mozilla.jss.asn1.lc.a_4());
        this.template.b(Extension.getTemplate());

        org.mozilla.jss.asn1.p specialObject =
                org.mozilla.jss.asn1.o.b();
        this.template.a(specialObject, ExtendedInfo.getFalseValue());

        this.template.b(uc.d());

        org.mozilla.jss.asn1.jb implicitTag =
                new org.mozilla.jss.asn1.jb(
                        new org.mozilla.jss.asn1.gc(0L), org.mozilla.jss.asn1.e.d());

        this.template.b(implicitTag);

        org.mozilla.jss.asn1.xb extraEntries =
                new org.mozilla.jss.asn1.xb(
                        org.mozilla.jss.d.a.f.d());

        this.template.b(new org.mozilla.jss.asn1.gc(1L),
                extraEntries);
    }

}
