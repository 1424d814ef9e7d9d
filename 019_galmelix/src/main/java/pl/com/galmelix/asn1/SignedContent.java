package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.bc;

/**
 * Encodes as a sequence of a Version followed by an optional signer. The signer is written only
 * when it is set.
 */
public class SignedContent implements org.mozilla.jss.asn1.j {
    private org.mozilla.jss.c.c signer;

    private Version version;
    static final org.mozilla.jss.asn1.gc tag;
    private static final SignedContentDecoder decoder;

    public void setVersion(Version version) {
        this.version = version;
    }

    public Version getVersion() {
        return this.version;
    }

    /**
     * Rejects null. Content without a signer comes from the one-argument constructor.
     */
    public void setSigner(org.mozilla.jss.c.c signer) {
        checkNotNull(signer);

        this.signer = signer;
    }

    public org.mozilla.jss.c.c getSigner() {
        return this.signer;
    }

    public boolean hasSigner() {
        return (this.signer != null);
    }

    /**
     * Returns null when there is no signer. Otherwise it decodes the signer info, takes the tb
     * found under si.c().d(), and decodes its content again as an ExtendedInfo.
     */
    public ExtendedInfo extractExtendedInfo() throws InvalidBERException {
        boolean skip = CertificateUtils.disabled;
        if (!(skip) && this.signer == null)
            return null;

        org.mozilla.jss.c.u si = (org.mozilla.jss.c.u) this.signer.d()
                .a(new org.mozilla.jss.c.v());

        org.mozilla.jss.asn1.tb rawBody = (org.mozilla.jss.asn1.tb) si.c().d()
                .a(new org.mozilla.jss.asn1.ub());
        org.mozilla.jss.asn1.e eci_content = new org.mozilla.jss.asn1.e(
                rawBody.a_3());
        return (ExtendedInfo) eci_content.a(new ExtendedInfoDecoder());
    }

    /**
     * Follows the same chain as extractExtendedInfo, but starts from signer info that is already
     * decoded.
     */
    public static ExtendedInfo decodeExtendedInfo(org.mozilla.jss.c.u signerInfo)
            throws InvalidBERException {
        org.mozilla.jss.asn1.tb rawBody = (org.mozilla.jss.asn1.tb) signerInfo.c().d()
                .a(new org.mozilla.jss.asn1.ub());
        org.mozilla.jss.asn1.e eci_content = new org.mozilla.jss.asn1.e(
                rawBody.a_3());
        return (ExtendedInfo) eci_content.a(new ExtendedInfoDecoder());
    }

    public org.mozilla.jss.c.u decodeSignerInfo() throws InvalidBERException {
        boolean skip = CertificateUtils.disabled;
        if (!(skip) && this.signer == null)
            return null;

        return (org.mozilla.jss.c.u) this.signer.d().a(new org.mozilla.jss.c.v());
    }

    public SignedContent(Version version) {
        this.version = version;
        this.signer = null;
    }

    public SignedContent(Version version, org.mozilla.jss.c.c signer) {
        this.version = version;
        this.signer = signer;
    }

    public void a(OutputStream out) throws IOException {
        a(tag, out);
    }

    /**
     * The passed tag goes on the outer sequence, and a(OutputStream) passes the class tag.
     */
    public void a(org.mozilla.jss.asn1.gc tag, OutputStream out)
            throws IOException {
        boolean skip = CertificateUtils.disabled;
        org.mozilla.jss.asn1.bc clone = new org.mozilla.jss.asn1.bc();
        clone.a(this.version);
        do {
            if (skip)
                break;
            else {
                if (this.signer != null)
                    clone.a(this.signer);

                clone.a(tag, out);
            }
        } while (false);
    }

    public org.mozilla.jss.asn1.gc a() {
        return tag;
    }

    private void checkNotNull(Object obj) {
        if (obj == null)
            throw new NullPointerException();
    }

    static {
        // This is the same tag as Attribute, ExtendedInfo and Header use, so
        // SignedContentDecoder.a(gc) cannot tell these apart by tag alone.
        tag = bc.e;
        decoder = new SignedContentDecoder();
    }

    public static SignedContentDecoder getDecoder() {
        return decoder;
    }

}
