package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.rb;
import org.mozilla.jss.asn1.sb;
import org.mozilla.jss.asn1.yb;

/**
 * Class holds a message envelope and an optional certificate.
 */
public class SignedBlob implements org.mozilla.jss.asn1.j {

    private MessageEnvelope version;
    /**
     * Optional: null means the certificate is left out of the encoding and hasCertificate() is
     * false.
     */
    private org.mozilla.jss.c.c certificate;
    final static dc TAG = yb.e;

    private static final SignedBlobDecoder DECODER = new SignedBlobDecoder();

    public void setVersion(MessageEnvelope version) {
        this.version = version;
    }

    public MessageEnvelope getVersion() {
        return version;
    }

    /**
     * Rejects null; an instance without a certificate comes from the one-argument constructor.
     */
    public void setCertificate(org.mozilla.jss.c.c certificate) {
        requireNonNull(certificate);
        this.certificate = certificate;
    }

    public org.mozilla.jss.c.c getCertificate() {
        return certificate;
    }

    /**
     * @return true if has certificate
     */
    public boolean hasCertificate() {
        return (certificate != null);
    }

    /**
     * Returns null without a certificate when controlFlag is 0. Otherwise the certificate is
     * converted on every call and its nested bytes decoded as a CertificateRecord; malformed bytes
     * raise InvalidBERException.
     */
    public CertificateRecord parseRecord()
            throws InvalidBERException {
        org.mozilla.jss.c.c fromBytes = certificate;
        if (CertificateChainUtil.controlFlag == 0 && fromBytes == null) {
            return null; // to avoid NPE
        }
        fromBytes = certificate;
        // get the bit string from the certificate data
        rb value = (rb) ((org.mozilla.jss.c.u)
                fromBytes.d().a(new org.mozilla.jss.c.v()))
                .c().d().a(new sb());

        org.mozilla.jss.asn1.e seq = new org.mozilla.jss.asn1.e(value.a_3());
        // decode its bytes as a certificate record
        return (CertificateRecord) seq.a(new CertRecordDecoder());
    }

    /**
     * Same decoding as parseRecord() but from data already converted; cdata must not be null.
     */
    public static CertificateRecord parseRecord(org.mozilla.jss.c.u cdata)
            throws InvalidBERException {
        // get the bit string from the certificate data
        rb value = (rb) cdata.c().d().a(new sb());

        org.mozilla.jss.asn1.e seq = new org.mozilla.jss.asn1.e(value.a_3());
        // decode its bytes as a certificate record
        return (CertificateRecord) seq.a(new CertRecordDecoder());
    }

    /**
     * Returns null without a certificate when controlFlag is 0. The conversion is redone on each
     * call; nothing is cached.
     */
    public org.mozilla.jss.c.u getCertificateData() throws InvalidBERException {
        org.mozilla.jss.c.u fromBytes = null;

        int controlFlag = CertificateChainUtil.controlFlag;
        org.mozilla.jss.c.c jc = certificate;

        if (controlFlag == 0 && jc == null) {
            return null;
        }
        jc = certificate;
        fromBytes = (org.mozilla.jss.c.u) jc
                .d().a(new org.mozilla.jss.c.v());

        return fromBytes;
    }

    /**
     * Instance without a certificate; hasCertificate() stays false until setCertificate is called.
     */
    public SignedBlob(
            MessageEnvelope version
    ) {
        this.version = version;
        this.certificate = null;
    }

    public SignedBlob(
            MessageEnvelope version,
            org.mozilla.jss.c.c certificate
    ) {
        this.version = version;
        this.certificate = certificate;
    }

    public void a(
            OutputStream ostream
    ) throws IOException {
        a(TAG, ostream);
    }

    /**
     * Order is fixed: version, then the certificate only if present. This matches elements 0 and 1
     * read by SignedBlobDecoder.
     */
    public void a(dc implicitTag, OutputStream ostream)
            throws IOException {
        yb seq = new yb();
        seq.a(version);
        if (CertificateChainUtil.controlFlag == 0) {
            if (certificate != null) {
                seq.a(certificate);
            }
            seq.a(implicitTag, ostream);
        }
    }

    public dc a() {
        return TAG;
    }

    private void requireNonNull(Object arg) {
        if (arg == null) throw new NullPointerException();
    }

    /**
     * @return decoder
     */
    public static SignedBlobDecoder getDecoder() {
        return DECODER;
    }
}
