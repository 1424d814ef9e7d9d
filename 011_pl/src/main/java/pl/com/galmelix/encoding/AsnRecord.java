/*
 * Holds a thirteen-field ASN.1 record and encodes it as a SEQUENCE through the JSS ASN1Value
 * interface, while AsnRecordDecoder reads the same layout back. A record is filled through the
 * constructors and setters, by fromXml from an XmlSignature, or by the decoder. On encode,
 * buildSequence lays the fields out in a fixed order, and the decoder's template and element
 * indices depend on that order, so all three must change together. The last four fields are
 * written only when version is 4; at any other version the output holds nine elements.
 */
package pl.com.galmelix.encoding;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.signature.XmlSignature;

public class AsnRecord implements org.mozilla.jss.asn1.ASN1Value {
	private org.mozilla.jss.asn1.INTEGER version;
    private org.mozilla.jss.asn1.PrintableString algorithmId;
    private org.mozilla.jss.asn1.UTF8String serialNumber;
    /**
     * Holds UTF8String elements only, one per XML reference in fromXml; getIssuerArray casts every
     * element, so any other element type fails there.
     */
    private org.mozilla.jss.asn1.SEQUENCE issuer;
    /**
     * Like issuer, a SEQUENCE of UTF8String elements, filled from the XML objects in fromXml and
     * unpacked by getValidityArray.
     */
    private org.mozilla.jss.asn1.SEQUENCE validity;
    private org.mozilla.jss.asn1.PrintableString subject;
    private org.mozilla.jss.asn1.PrintableString publicKey;
    /**
     * Both GeneralizedTime fields come from dates parsed by DateUtils in fromXml.
     */
    private org.mozilla.jss.asn1.GeneralizedTime signature;
    private org.mozilla.jss.asn1.GeneralizedTime digest;
    /**
     * This field and the three after it are the optional tail; buildSequence writes them only when
     * version is 4, and the decoder may return them as null.
     */
    private org.mozilla.jss.asn1.UTF8String nonce;
    private org.mozilla.jss.asn1.OBJECT_IDENTIFIER extensions;
    private org.mozilla.jss.asn1.BIT_STRING mac;
    private org.mozilla.jss.asn1.OCTET_STRING trailer;

    // Pre-encoded form; when set it is written instead of building the sequence
    org.mozilla.jss.asn1.SEQUENCE encoded;
    /**
     * The universal SEQUENCE tag, handed to the decoder through defaultTag so that tagMatch and
     * the untagged decode use the same tag as encode.
     */
    private static final org.mozilla.jss.asn1.Tag TAG =
            org.mozilla.jss.asn1.SEQUENCE.TAG;
    /**
     * One shared decoder instance, whose parsing template is built once in its constructor.
     */
    private static final AsnRecordDecoder DECODER = new AsnRecordDecoder();

    /**
     * Starts at version 3 with every other field null, so the four optional fields stay out of the
     * encoding until setVersion sets 4.
     */
    public AsnRecord() {
        version = new org.mozilla.jss.asn1.INTEGER(3L);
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

    /**
     * Stores each argument as given, without checks; passing null for the last four matches what
     * fromXml and the decoder do when those values are absent.
     */
    public AsnRecord(org.mozilla.jss.asn1.INTEGER version, org.mozilla.jss.asn1.PrintableString algorithmId, org.mozilla.jss.asn1.UTF8String serialNumber, org.mozilla.jss.asn1.SEQUENCE issuer, org.mozilla.jss.asn1.SEQUENCE validity, org.mozilla.jss.asn1.PrintableString subject,
                     org.mozilla.jss.asn1.PrintableString publicKey, org.mozilla.jss.asn1.GeneralizedTime signature, org.mozilla.jss.asn1.GeneralizedTime digest, org.mozilla.jss.asn1.UTF8String nonce, org.mozilla.jss.asn1.OBJECT_IDENTIFIER extensions, org.mozilla.jss.asn1.BIT_STRING mac, org.mozilla.jss.asn1.OCTET_STRING trailer) {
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

    public org.mozilla.jss.asn1.INTEGER getVersion() {
        return version;
    }

    public void setVersion(org.mozilla.jss.asn1.INTEGER version) {
        this.version = version;
    }

    public org.mozilla.jss.asn1.PrintableString getAlgorithmId() {
        return algorithmId;
    }

    public void setAlgorithmId(org.mozilla.jss.asn1.PrintableString algorithmId) {
        this.algorithmId = algorithmId;
    }

    public org.mozilla.jss.asn1.UTF8String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(org.mozilla.jss.asn1.UTF8String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public org.mozilla.jss.asn1.SEQUENCE getIssuer() {
        return issuer;
    }

    public void setIssuer(org.mozilla.jss.asn1.SEQUENCE issuer) {
        this.issuer = issuer;
    }

    public org.mozilla.jss.asn1.SEQUENCE getValidity() {
        return validity;
    }

    public void setValidity(org.mozilla.jss.asn1.SEQUENCE validity) {
        this.validity = validity;
    }

    public org.mozilla.jss.asn1.PrintableString getSubject() {
        return subject;
    }

    public void setSubject(org.mozilla.jss.asn1.PrintableString subject) {
        this.subject = subject;
    }

    public org.mozilla.jss.asn1.PrintableString getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(org.mozilla.jss.asn1.PrintableString publicKey) {
        this.publicKey = publicKey;
    }

    public org.mozilla.jss.asn1.GeneralizedTime getSignature() {
        return signature;
    }

    public void setSignature(org.mozilla.jss.asn1.GeneralizedTime signature) {
        this.signature = signature;
    }

    public org.mozilla.jss.asn1.GeneralizedTime getDigest() {
        return digest;
    }

    public void setDigest(org.mozilla.jss.asn1.GeneralizedTime digest) {
        this.digest = digest;
    }

    public org.mozilla.jss.asn1.UTF8String getNonce() {
        return nonce;
    }

    public void setNonce(org.mozilla.jss.asn1.UTF8String nonce) {
        this.nonce = nonce;
    }

    public org.mozilla.jss.asn1.OBJECT_IDENTIFIER getExtensions() {
        return extensions;
    }

    public void setExtensions(org.mozilla.jss.asn1.OBJECT_IDENTIFIER extensions) {
        this.extensions = extensions;
    }

    public org.mozilla.jss.asn1.BIT_STRING getMac() {
        return mac;
    }

    public void setMac(org.mozilla.jss.asn1.BIT_STRING mac) {
        this.mac = mac;
    }

    public org.mozilla.jss.asn1.OCTET_STRING getTrailer() {
        return trailer;
    }

    public void setTrailer(org.mozilla.jss.asn1.OCTET_STRING trailer) {
        this.trailer = trailer;
    }

    /**
     * Requires issuer to be set and to hold only UTF8String elements; the result keeps the
     * sequence order, and an empty issuer gives an empty array.
     */
    public org.mozilla.jss.asn1.UTF8String[] getIssuerArray() {
        org.mozilla.jss.asn1.UTF8String[] result = new org.mozilla.jss.asn1.UTF8String[issuer.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (org.mozilla.jss.asn1.UTF8String) issuer.elementAt(i);
        }
        return result;
    }

    /**
     * Same unpacking as getIssuerArray, applied to validity, with the same preconditions.
     */
    public org.mozilla.jss.asn1.UTF8String[] getValidityArray() {
        org.mozilla.jss.asn1.UTF8String[] result = new org.mozilla.jss.asn1.UTF8String[validity.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (org.mozilla.jss.asn1.UTF8String) validity.elementAt(i);
        }
        return result;
    }

    /**
     * Builds a fresh SEQUENCE on every call, in the order the decoder reads by index: 0 version, 1
     * algorithmId, through 8 digest. For example, a record from the default constructor has
     * version 3 and gives nine elements, while version 4 appends nonce, extensions, mac and
     * trailer at indices 9 to 12. version must be non-null, because its intValue decides the tail.
     */
    private org.mozilla.jss.asn1.SEQUENCE buildSequence() {
        org.mozilla.jss.asn1.SEQUENCE seq = new org.mozilla.jss.asn1.SEQUENCE();
        seq.addElement(version);
        seq.addElement(algorithmId);
        seq.addElement(serialNumber);
        seq.addElement(issuer);
        seq.addElement(validity);
        seq.addElement(subject);
        seq.addElement(publicKey);
        seq.addElement(signature);
        seq.addElement(digest);
        // The optional trailing fields are only encoded for version 4
        if (version.intValue() == 4) {
            seq.addElement(nonce);
            seq.addElement(extensions);
            seq.addElement(mac);
            seq.addElement(trailer);
        }
        return seq;
    }

    @Override
    public org.mozilla.jss.asn1.Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException
    {
        // When encoded is set it wins, so field changes made with the setters afterwards do not
        // reach the output.
        if (encoded != null) {
            encoded.encode(ostream);
        } else {
            org.mozilla.jss.asn1.SEQUENCE seq = buildSequence();
            seq.encode(ostream);
        }
    }

    /**
     * Same choice as the untagged encode, but the caller's implicit tag replaces the SEQUENCE tag
     * while the contents stay the same.
     */
    @Override
    public void encode(org.mozilla.jss.asn1.Tag implicitTag, OutputStream ostream)
            throws IOException
    {
        if (encoded != null) {
            encoded.encode(implicitTag, ostream);
        } else {
            org.mozilla.jss.asn1.SEQUENCE seq = buildSequence();
            seq.encode(implicitTag, ostream);
        }
    }

    /**
     * Returns the one shared decoder, which callers pass to JSS to turn encoded bytes back into an
     * AsnRecord.
     */
    public static AsnRecordDecoder getDecoder() {
        return DECODER;
    }

    /**
     * Maps XmlSignature parts onto record fields one to one. The nine required parts are read
     * without null checks, and the four optional ones become null when the element or its value is
     * missing. The version comes from the signature value's identifier and is not forced to 4, so
     * the optional values are encoded only if that identifier is 4.
     */
    public static AsnRecord fromXml(XmlSignature xmlSig) throws CharConversionException, ParseException {
        org.mozilla.jss.asn1.INTEGER version = new org.mozilla.jss.asn1.INTEGER(xmlSig.getSignatureValue().getIdentifier());
        org.mozilla.jss.asn1.PrintableString algorithmId = new org.mozilla.jss.asn1.PrintableString(xmlSig.getKeyName().getValue());
        org.mozilla.jss.asn1.UTF8String serialNumber = new org.mozilla.jss.asn1.UTF8String(xmlSig.getSignedInfo().getValue());
        org.mozilla.jss.asn1.SEQUENCE issuer = new org.mozilla.jss.asn1.SEQUENCE();

        // One UTF8String per reference, in array order; with no references, issuer is an empty
        // SEQUENCE.
        for (int i = 0; i < xmlSig.getReferences().length; i++) {
            org.mozilla.jss.asn1.UTF8String issuerElement = new org.mozilla.jss.asn1.UTF8String(xmlSig.getReferences()[i].getValue());
            issuer.addElement(issuerElement);
        }

        org.mozilla.jss.asn1.SEQUENCE validity = new org.mozilla.jss.asn1.SEQUENCE();
        for(int i = 0; i < xmlSig.getObjects().length; i++) {
            validity.addElement(new org.mozilla.jss.asn1.UTF8String(xmlSig.getObjects()[i].getValue()));
        }

        org.mozilla.jss.asn1.PrintableString subject = new org.mozilla.jss.asn1.PrintableString(xmlSig.getX509Data().getValue());
        org.mozilla.jss.asn1.PrintableString publicKey = new org.mozilla.jss.asn1.PrintableString(xmlSig.getManifest().getValue());
        // Text that DateUtils cannot parse throws a ParseException, which propagates and stops the
        // whole conversion.
        org.mozilla.jss.asn1.GeneralizedTime signature = new org.mozilla.jss.asn1.GeneralizedTime(DateUtils.parseDate(xmlSig.getSignatureProperties().getValue()));
        org.mozilla.jss.asn1.GeneralizedTime digest = new org.mozilla.jss.asn1.GeneralizedTime(DateUtils.parseDate(xmlSig.getCanonicalizationMethod().getValue()));
        org.mozilla.jss.asn1.UTF8String nonce = null;
        // Each optional value needs both the element and its value to be present; otherwise the
        // field stays null.
        if (xmlSig.getSignatureMethod() != null && xmlSig.getSignatureMethod().getValue() != null) {
            nonce = new org.mozilla.jss.asn1.UTF8String(xmlSig.getSignatureMethod().getValue());
        }
        org.mozilla.jss.asn1.OBJECT_IDENTIFIER extensions = null;
        if (xmlSig.getTransformsElement() != null && xmlSig.getTransformsElement().getValue() != null) {
            extensions = new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(xmlSig.getTransformsElement().getValue());
        }
        org.mozilla.jss.asn1.BIT_STRING mac = null;
        if (xmlSig.getKeyValue() != null && xmlSig.getKeyValue().getValue() != null) {
            // Takes the string's bytes in the platform default charset as a BIT_STRING with zero
            // unused bits.
            mac = new org.mozilla.jss.asn1.BIT_STRING(xmlSig.getKeyValue().getValue().getBytes(), 0);
        }
        org.mozilla.jss.asn1.OCTET_STRING trailer = null;
        if (xmlSig.getDigestElement() != null && xmlSig.getDigestElement().getValue() != null) {
            // Uses the same default-charset bytes as mac, wrapped as an OCTET_STRING.
            trailer = new org.mozilla.jss.asn1.OCTET_STRING(xmlSig.getDigestElement().getValue().getBytes());
        }

        AsnRecord ret = new AsnRecord(version, algorithmId, serialNumber, issuer, validity, subject, publicKey, signature, digest, nonce, extensions, mac, trailer);
        return ret;
    }

    /**
     * Package-private, so the decoder can reach TAG without exposing it publicly.
     */
    static org.mozilla.jss.asn1.Tag defaultTag() {
        return TAG;
    }
}
