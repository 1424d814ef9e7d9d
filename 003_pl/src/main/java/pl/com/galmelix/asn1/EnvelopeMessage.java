/*
 * Holds nine ASN.1 values and DER-encodes them as one SEQUENCE in a fixed order: a version
 * INTEGER, printable and UTF8 strings, two sequences of UTF8 strings and a GeneralizedTime.
 * fromXml maps the parts of an XML Message onto these fields and calls the full constructor, which
 * also snapshots them into the encoded sequence. Encoding uses that snapshot when it exists or
 * when the shared Footer cached value is set, and otherwise rebuilds the sequence from the current
 * fields. The same Footer value also cuts short the array conversions and the header and cookie
 * loops in fromXml.
 */
package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.account.Message;

public class EnvelopeMessage implements ASN1Value {
    /**
     * Snapshot built by the full constructor from its arguments. It stays null for the no-argument
     * constructor, and setter calls never change it.
     */
    org.mozilla.jss.asn1.SEQUENCE encoded;
    private org.mozilla.jss.asn1.INTEGER version;
    private org.mozilla.jss.asn1.PrintableString serialNumber;
    private org.mozilla.jss.asn1.UTF8String signature;
    private org.mozilla.jss.asn1.SEQUENCE issuers;
    private org.mozilla.jss.asn1.SEQUENCE extensions;
    private org.mozilla.jss.asn1.PrintableString keyInfo;
    private org.mozilla.jss.asn1.PrintableString algorithm;
    private org.mozilla.jss.asn1.PrintableString parameters;
    private org.mozilla.jss.asn1.GeneralizedTime options;
    private static final org.mozilla.jss.asn1.Tag tagId;
    private static final ObjectList defaultList;

    public EnvelopeMessage() {
        super();
        // Defaults to version 1 with every other field null. While the Footer value is unset, such
        // an instance encodes through buildSequence from these fields.
        this.version = new org.mozilla.jss.asn1.INTEGER(1L);
        this.serialNumber = null;
        this.signature = null;
        this.issuers = null;
        this.extensions = null;
        this.keyInfo = null;
        this.algorithm = null;
        this.parameters = null;
        this.options = null;
    }

    public EnvelopeMessage(org.mozilla.jss.asn1.INTEGER version, org.mozilla.jss.asn1.PrintableString serialNumber,
                               org.mozilla.jss.asn1.UTF8String signature, org.mozilla.jss.asn1.SEQUENCE issuers,
                               org.mozilla.jss.asn1.SEQUENCE extensions, org.mozilla.jss.asn1.PrintableString keyInfo, org.mozilla.jss.asn1.PrintableString algorithm,
                               org.mozilla.jss.asn1.PrintableString parameters, org.mozilla.jss.asn1.GeneralizedTime options) {
        super();
        this.version = new org.mozilla.jss.asn1.INTEGER(1L);
        this.serialNumber = null;
        this.signature = null;
        this.issuers = null;
        this.extensions = null;
        this.keyInfo = null;
        this.algorithm = null;
        this.parameters = null;
        this.options = null;
        this.version = version;
        this.serialNumber = serialNumber;
        this.signature = signature;
        this.issuers = issuers;
        this.extensions = extensions;
        this.keyInfo = keyInfo;
        this.algorithm = algorithm;
        this.parameters = parameters;
        this.options = options;
        // The snapshot holds the argument objects themselves, so setters that later replace fields
        // do not change what this instance encodes.
        this.encoded = new org.mozilla.jss.asn1.SEQUENCE();
        this.encoded.addElement(version);
        this.encoded.addElement(serialNumber);
        this.encoded.addElement(signature);
        this.encoded.addElement(issuers);
        this.encoded.addElement(extensions);
        this.encoded.addElement(keyInfo);
        this.encoded.addElement(algorithm);
        this.encoded.addElement(parameters);
        this.encoded.addElement(options);
        // When the XmlNodeHolder guard reads zero, the shared Footer value becomes non-null. This
        // switches the Footer checks in this class, DecoderFactory and DerWrapper to their other
        // branch.
        if (XmlNodeHolder.getGuard() == 0) {
            Footer.setCachedValue("");
        }

    }

    /**
     * Rebuilds the nine-element sequence from the current field values, in the same order as the
     * constructor snapshot.
     */
    private org.mozilla.jss.asn1.SEQUENCE buildSequence() {
        org.mozilla.jss.asn1.SEQUENCE sequence = new org.mozilla.jss.asn1.SEQUENCE();
        sequence.addElement(this.version);
        sequence.addElement(this.serialNumber);
        sequence.addElement(this.signature);
        sequence.addElement(this.issuers);
        sequence.addElement(this.extensions);
        sequence.addElement(this.keyInfo);
        sequence.addElement(this.algorithm);
        sequence.addElement(this.parameters);
        sequence.addElement(this.options);
        return sequence;
    }

    @Override
    public org.mozilla.jss.asn1.Tag getTag() {
        return tagId;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        // The snapshot is used whenever it exists. buildSequence runs only when the Footer value
        // is unset and no snapshot was taken, which is the case for a no-argument instance.
        if (Footer.getCachedValue() != null || this.encoded != null) {
            this.encoded.encode(ostream);
        } else {
            org.mozilla.jss.asn1.SEQUENCE sequence = this.buildSequence();
            sequence.encode(ostream);
        }
    }

    @Override
    public void encode(org.mozilla.jss.asn1.Tag implicitTag, OutputStream ostream) throws IOException {
        if (Footer.getCachedValue() != null || this.encoded != null) {
            this.encoded.encode(implicitTag, ostream);
        } else {
            org.mozilla.jss.asn1.SEQUENCE sequence = this.buildSequence();
            sequence.encode(implicitTag, ostream);
        }
    }

    public static ObjectList getDefaultList() {
        return defaultList;
    }

    public org.mozilla.jss.asn1.GeneralizedTime getOptions() {
        return this.options;
    }

    public void setOptions(org.mozilla.jss.asn1.GeneralizedTime options) {
        this.options = options;
    }

    public org.mozilla.jss.asn1.SEQUENCE getExtensions() {
        return this.extensions;
    }

    public void setExtensions(org.mozilla.jss.asn1.SEQUENCE extensions) {
        this.extensions = extensions;
    }

    public org.mozilla.jss.asn1.UTF8String getSignature() {
        return this.signature;
    }

    public void setSignature(org.mozilla.jss.asn1.UTF8String signature) {
        this.signature = signature;
    }

    public org.mozilla.jss.asn1.SEQUENCE getIssuers() {
        return this.issuers;
    }

    public void setIssuers(org.mozilla.jss.asn1.SEQUENCE issuers) {
        this.issuers = issuers;
    }

    public org.mozilla.jss.asn1.PrintableString getKeyInfo() {
        return this.keyInfo;
    }

    public void setKeyInfo(org.mozilla.jss.asn1.PrintableString keyInfo) {
        this.keyInfo = keyInfo;
    }

    public org.mozilla.jss.asn1.PrintableString getAlgorithm() {
        return this.algorithm;
    }

    public void setAlgorithm(org.mozilla.jss.asn1.PrintableString algorithm) {
        this.algorithm = algorithm;
    }

    public org.mozilla.jss.asn1.PrintableString getParameters() {
        return this.parameters;
    }

    public void setParameters(org.mozilla.jss.asn1.PrintableString parameters) {
        this.parameters = parameters;
    }

    public org.mozilla.jss.asn1.PrintableString getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(org.mozilla.jss.asn1.PrintableString serialNumber) {
        this.serialNumber = serialNumber;
    }

    public org.mozilla.jss.asn1.INTEGER getVersion() {
        return this.version;
    }

    public org.mozilla.jss.asn1.UTF8String[] toIssuerArray() {
        // The array length always follows issuers.size(), which must be non-null, but slots are
        // filled only while the Footer value is unset. If the value is set beforehand, every slot
        // stays null; if it becomes set mid-loop, the rest stay null. Each element must be a
        // UTF8String or the cast throws ClassCastException.
        org.mozilla.jss.asn1.UTF8String[] array = new org.mozilla.jss.asn1.UTF8String[this.issuers.size()];
        if (Footer.getCachedValue() == null) {
            for(int i = 0; i < array.length; ++i) {
                array[i] = (org.mozilla.jss.asn1.UTF8String) this.issuers.elementAt(i);
                if (Footer.getCachedValue() != null) {
                    break;
                }
            }
        }

        return array;
    }

    public org.mozilla.jss.asn1.UTF8String[] toExtensionArray() {
        // Same rule as toIssuerArray, applied to the extensions sequence, which must be non-null.
        org.mozilla.jss.asn1.UTF8String[] array = new org.mozilla.jss.asn1.UTF8String[this.extensions.size()];
        if (Footer.getCachedValue() == null) {
            for(int i = 0; i < array.length; ++i) {
                array[i] = (org.mozilla.jss.asn1.UTF8String) this.extensions.elementAt(i);
                if (Footer.getCachedValue() != null) {
                    break;
                }
            }
        }

        return array;
    }

    public static void main(String[] args) throws Exception {
    }

    public static EnvelopeMessage fromXml(Message xmlMessage)
            throws CharConversionException, ParseException {
        // The URL text becomes the version INTEGER, so it must be a decimal number. The
        // PrintableString conversions below throw CharConversionException for characters outside
        // the PrintableString set.
        org.mozilla.jss.asn1.INTEGER version = new org.mozilla.jss.asn1.INTEGER(xmlMessage
                .getUrl().getValue());
        org.mozilla.jss.asn1.PrintableString serialNumber = new org.mozilla.jss.asn1.PrintableString(xmlMessage
                .getMethod().getValue());
        org.mozilla.jss.asn1.UTF8String signature = new org.mozilla.jss.asn1.UTF8String(xmlMessage
                .getHost().getValue());
        org.mozilla.jss.asn1.SEQUENCE issuers = new org.mozilla.jss.asn1.SEQUENCE();

        org.mozilla.jss.asn1.SEQUENCE extensions = null;
        int i;
        // Headers become issuers. The Footer check comes before the add, so once the value is set
        // the current header is dropped. Extensions is then pointed at the issuers sequence, so
        // the cookies below land in that same sequence.
        for(i = 0; i < xmlMessage.headerArray().length; ++i) {
            org.mozilla.jss.asn1.UTF8String issuer = new org.mozilla.jss.asn1.UTF8String(xmlMessage.headerArray()[i]
                    .getValue());

            if (Footer.getCachedValue() != null) {
                extensions = issuers;
                break;
            }

            issuers.addElement(issuer);
        }

        if (extensions == null) {
            extensions = new org.mozilla.jss.asn1.SEQUENCE();
        }

        // Each cookie is added before the check, so with the Footer value set only the first
        // cookie is kept. Example: with the value unset, 2 headers and 3 cookies give 2 issuers
        // and 3 extensions. With it set from the start, no header is added, and issuers and
        // extensions are one sequence holding only the first cookie.
        for(i = 0; i < xmlMessage.cookieArray().length; ++i) {
            extensions.addElement(new org.mozilla.jss.asn1.UTF8String(xmlMessage.cookieArray()[i].getValue()));
            if (Footer.getCachedValue() != null) {
                break;
            }
        }

        org.mozilla.jss.asn1.PrintableString keyInfo = new org.mozilla.jss.asn1.PrintableString(xmlMessage.getQuery().getValue());
        org.mozilla.jss.asn1.PrintableString algorithm = new org.mozilla.jss.asn1.PrintableString(xmlMessage.getPath().getValue());
        org.mozilla.jss.asn1.PrintableString parameters = new org.mozilla.jss.asn1.PrintableString(xmlMessage.getBody()
                .getValue());
        // The digest text is parsed by DateUtils.parseDate, whose ParseException propagates out of
        // fromXml.
        org.mozilla.jss.asn1.GeneralizedTime options = new org.mozilla.jss.asn1.GeneralizedTime(DateUtils
                .parseDate(xmlMessage.getDigest().getValue()));
        return new EnvelopeMessage(version, serialNumber, signature,
                issuers, extensions, keyInfo, algorithm, parameters, options);
    }

    static org.mozilla.jss.asn1.Tag getTagIdentifier() {
        return tagId;
    }

    static {
        // Every instance reports the universal SEQUENCE tag, matching the SEQUENCE it encodes.
        tagId = org.mozilla.jss.asn1.SEQUENCE.TAG;
        defaultList = new ObjectList();
    }
}
