package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;

/**
 * What a time-stamp token tells of itself: the time-stamping authority's certificate, its issuer,
 * subject and serial number as text, and the time of the stamp. The RFC 3161 clients fill it from
 * a response or a token; the same holder is named {@code CertificateWrapper},
 * {@code CertificateInfo} and {@code TimeStampInfo} in other versions.
 */
public class TimeStampInfoWrapper {

    /**
     * Every field starts null, so a holder filled from part of a response keeps null for the rest.
     */
    private org.mozilla.jss.pkix.cert.Certificate certificate = null;
    private Date time = null;
    private String issuer = null;
    private String subject = null;
    private String serialNumber = null;

    public org.mozilla.jss.pkix.cert.Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(org.mozilla.jss.pkix.cert.Certificate certificate) {
        this.certificate = certificate;
    }

    /** The certificate DER-encoded, as the readers decode it again; null where none was set. */
    public byte[] getCertificateBytes() {
        // Encoded on each call rather than kept. With no certificate set, the result is null, not
        // an empty array.
        return certificate == null ? null : org.mozilla.jss.asn1.ASN1Util.encode(certificate);
    }

    public Date getTime() {
        return time;
    }

    /**
     * The Date is kept as given, so a caller that later changes that object changes this time too.
     */
    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Issuer, subject and serial number are only set here, as text from the clients; nothing
     * derives them from the certificate.
     */
    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
