package pl.com.galmelix.encoding;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.signature.XmlSignature;

/**
 * One record encoded as a single constructed element; fields are written in a fixed order that the
 * decoder reads back by position.
 */
public class AsnRecord implements org.mozilla.jss.asn1.j {
	private org.mozilla.jss.asn1.ay version;
    private org.mozilla.jss.asn1.x algorithmId;
    private org.mozilla.jss.asn1.A serialNumber;
    private org.mozilla.jss.asn1.ad issuer;
    private org.mozilla.jss.asn1.ad validity;
    private org.mozilla.jss.asn1.x subject;
    private org.mozilla.jss.asn1.x publicKey;
    private org.mozilla.jss.asn1.an signature;
    private org.mozilla.jss.asn1.an digest;
    private org.mozilla.jss.asn1.A nonce;
    private org.mozilla.jss.asn1.T extensions;
    private org.mozilla.jss.asn1.k mac;
    private org.mozilla.jss.asn1.V trailer;

    // Pre-encoded form; when set it is written instead of building the sequence
    org.mozilla.jss.asn1.ad encoded;
    private static final org.mozilla.jss.asn1.ai TAG =
            org.mozilla.jss.asn1.ad.e;
    private static final AsnRecordDecoder DECODER = new AsnRecordDecoder();

    /**
     * Starts at version 3 with every other field null, so buildSequence would add nulls until they
     * are set.
     */
    public AsnRecord() {
        version = new org.mozilla.jss.asn1.ay(3L);
        algorithmId = null;
        serialNumber = null;
        issuer = null;
        validity = null;
        subject = null;
        publicKey = null;
        signature = null;
        digest = null;
        nonce = null;
        extensions = null;
        mac = null;
        trailer = null;
    }

    public AsnRecord(org.mozilla.jss.asn1.ay version, org.mozilla.jss.asn1.x algorithmId, org.mozilla.jss.asn1.A serialNumber, org.mozilla.jss.asn1.ad issuer, org.mozilla.jss.asn1.ad validity, org.mozilla.jss.asn1.x subject,
                     org.mozilla.jss.asn1.x publicKey, org.mozilla.jss.asn1.an signature, org.mozilla.jss.asn1.an digest, org.mozilla.jss.asn1.A nonce, org.mozilla.jss.asn1.T extensions, org.mozilla.jss.asn1.k mac, org.mozilla.jss.asn1.V trailer) {
        this.version = version;
        this.algorithmId = algorithmId;
        this.serialNumber = serialNumber;
        this.issuer = issuer;
        this.validity = validity;
        this.subject = subject;
        this.publicKey = publicKey;
        this.signature = signature;
        this.digest = digest;
        this.nonce = nonce;
        this.extensions = extensions;
        this.mac = mac;
        this.trailer = trailer;
    }

    public org.mozilla.jss.asn1.ay getVersion() {
        return version;
    }

    public void setVersion(org.mozilla.jss.asn1.ay version) {
        this.version = version;
    }

    public org.mozilla.jss.asn1.x getAlgorithmId() {
        return algorithmId;
    }

    public void setAlgorithmId(org.mozilla.jss.asn1.x algorithmId) {
        this.algorithmId = algorithmId;
    }

    public org.mozilla.jss.asn1.A getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(org.mozilla.jss.asn1.A serialNumber) {
        this.serialNumber = serialNumber;
    }

    public org.mozilla.jss.asn1.ad getIssuer() {
        return issuer;
    }

    public void setIssuer(org.mozilla.jss.asn1.ad issuer) {
        this.issuer = issuer;
    }

    public org.mozilla.jss.asn1.ad getValidity() {
        return validity;
    }

    public void setValidity(org.mozilla.jss.asn1.ad validity) {
        this.validity = validity;
    }

    public org.mozilla.jss.asn1.x getSubject() {
        return subject;
    }

    public void setSubject(org.mozilla.jss.asn1.x subject) {
        this.subject = subject;
    }

    public org.mozilla.jss.asn1.x getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(org.mozilla.jss.asn1.x publicKey) {
        this.publicKey = publicKey;
    }

    public org.mozilla.jss.asn1.an getSignature() {
        return signature;
    }

    public void setSignature(org.mozilla.jss.asn1.an signature) {
        this.signature = signature;
    }

    public org.mozilla.jss.asn1.an getDigest() {
        return digest;
    }

    public void setDigest(org.mozilla.jss.asn1.an digest) {
        this.digest = digest;
    }

    public org.mozilla.jss.asn1.A getNonce() {
        return nonce;
    }

    public void setNonce(org.mozilla.jss.asn1.A nonce) {
        this.nonce = nonce;
    }

    public org.mozilla.jss.asn1.T getExtensions() {
        return extensions;
    }

    public void setExtensions(org.mozilla.jss.asn1.T extensions) {
        this.extensions = extensions;
    }

    public org.mozilla.jss.asn1.k getMac() {
        return mac;
    }

    public void setMac(org.mozilla.jss.asn1.k mac) {
        this.mac = mac;
    }

    public org.mozilla.jss.asn1.V getTrailer() {
        return trailer;
    }

    public void setTrailer(org.mozilla.jss.asn1.V trailer) {
        this.trailer = trailer;
    }

    /**
     * Assumes issuer is set and holds only elements of type A; otherwise this throws a null
     * pointer or cast exception.
     */
    public org.mozilla.jss.asn1.A[] getIssuerArray() {
        org.mozilla.jss.asn1.A[] result = new org.mozilla.jss.asn1.A[issuer.a_4()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (org.mozilla.jss.asn1.A) issuer.a(i);
        }
        return result;
    }

    /**
     * Same preconditions as getIssuerArray: validity must be set and hold only A elements.
     */
    public org.mozilla.jss.asn1.A[] getValidityArray() {
        org.mozilla.jss.asn1.A[] result = new org.mozilla.jss.asn1.A[validity.a_4()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (org.mozilla.jss.asn1.A) validity.a(i);
        }
        return result;
    }

    /**
     * Element order here must match the order registered in AsnRecordDecoder, since decoding maps
     * positions 0 to 12 back to fields.
     */
    private org.mozilla.jss.asn1.ad buildSequence() {
        org.mozilla.jss.asn1.ad seq = new org.mozilla.jss.asn1.ad();
        seq.a(version);
        seq.a(algorithmId);
        seq.a(serialNumber);
        seq.a(issuer);
        seq.a(validity);
        seq.a(subject);
        seq.a(publicKey);
        seq.a(signature);
        seq.a(digest);
        // The optional trailing fields are only encoded for version 4
        if (version.intValue() == 4) {
            seq.a(nonce);
            seq.a(extensions);
            seq.a(mac);
            seq.a(trailer);
        }
        return seq;
    }

    @Override
    public org.mozilla.jss.asn1.ai a_3() {
        return TAG;
    }

    @Override
    public void a(OutputStream ostream) throws IOException
    {
        // The encoded field takes precedence, so changes made through the setters are not written
        // while it is non-null.
        if (encoded != null) {
            encoded.a(ostream);
        } else {
            org.mozilla.jss.asn1.ad seq = buildSequence();
            seq.a(ostream);
        }
    }

    @Override
    public void a(org.mozilla.jss.asn1.ai implicitTag, OutputStream ostream)
            throws IOException
    {
        // Same precedence as the untagged write, with the caller's implicit tag used in place of
        // TAG.
        if (encoded != null) {
            encoded.a(implicitTag, ostream);
        } else {
            org.mozilla.jss.asn1.ad seq = buildSequence();
            seq.a(implicitTag, ostream);
        }
    }

    public static AsnRecordDecoder getDecoder() {
        return DECODER;
    }

    /**
     * Required elements are dereferenced without null checks, so a missing version, algorithm,
     * serial, issuer, validity, subject, public key, signature or digest throws. The four trailing
     * elements become null when absent or empty of value.
     */
    public static AsnRecord fromXml(XmlSignature xmlSig) throws CharConversionException, ParseException {
        org.mozilla.jss.asn1.ay version = new org.mozilla.jss.asn1.ay(xmlSig.getVersion().getValue());
        org.mozilla.jss.asn1.x algorithmId = new org.mozilla.jss.asn1.x(xmlSig.getAlgorithmId().getValue());
        org.mozilla.jss.asn1.A serialNumber = new org.mozilla.jss.asn1.A(xmlSig.getSerialNumber().getValue());
        org.mozilla.jss.asn1.ad issuer = new org.mozilla.jss.asn1.ad();

        for (int i = 0; i < xmlSig.getIssuer().length; i++) {
            org.mozilla.jss.asn1.A issuerElement = new org.mozilla.jss.asn1.A(xmlSig.getIssuer()[i].getValue());
            issuer.a(issuerElement);
        }

        org.mozilla.jss.asn1.ad validity = new org.mozilla.jss.asn1.ad();
        for(int i = 0; i < xmlSig.getValidity().length; i++) {
            validity.a(new org.mozilla.jss.asn1.A(xmlSig.getValidity()[i].getValue()));
        }

        org.mozilla.jss.asn1.x subject = new org.mozilla.jss.asn1.x(xmlSig.getSubject().getValue());
        org.mozilla.jss.asn1.x publicKey = new org.mozilla.jss.asn1.x(xmlSig.getPublicKey().getValue());
        // The signature and digest values are parsed as dates, and a malformed value raises
        // ParseException.
        org.mozilla.jss.asn1.an signature = new org.mozilla.jss.asn1.an(DateUtils.parseDate(xmlSig.getSignature().getValue()));
        org.mozilla.jss.asn1.an digest = new org.mozilla.jss.asn1.an(DateUtils.parseDate(xmlSig.getDigest().getValue()));
        org.mozilla.jss.asn1.A nonce = null;
        if (xmlSig.getNonce() != null && xmlSig.getNonce().getValue() != null) {
            nonce = new org.mozilla.jss.asn1.A(xmlSig.getNonce().getValue());
        }
        org.mozilla.jss.asn1.T extensions = null;
        if (xmlSig.getExtensions() != null && xmlSig.getExtensions().getValue() != null) {
            extensions = new org.mozilla.jss.asn1.T(xmlSig.getExtensions().getValue());
        }
        org.mozilla.jss.asn1.k mac = null;
        if (xmlSig.getMac() != null && xmlSig.getMac().getValue() != null) {
            // getBytes() uses the platform default charset, so the bytes depend on the running
            // JVM.
            mac = new org.mozilla.jss.asn1.k(xmlSig.getMac().getValue().getBytes(), 0);
        }
        org.mozilla.jss.asn1.V trailer = null;
        if (xmlSig.getTrailer() != null && xmlSig.getTrailer().getValue() != null) {
            // The platform default charset applies here as well.
            trailer = new org.mozilla.jss.asn1.V(xmlSig.getTrailer().getValue().getBytes());
        }

        // The version is copied from the XML as given, so optional fields parsed above are only
        // encoded when that version is 4.
        AsnRecord ret = new AsnRecord(version, algorithmId, serialNumber, issuer, validity, subject, publicKey, signature, digest, nonce, extensions, mac, trailer);
        return ret;
    }

    /**
     * Package-private so that the decoder matches and reads using the same tag the record writes.
     */
    static org.mozilla.jss.asn1.ai defaultTag() {
        return TAG;
    }
}
