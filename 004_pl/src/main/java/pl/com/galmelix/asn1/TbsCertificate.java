/*
 * Holds nine ASN.1 fields (version, serial number, issuer, validity, extensions, signature, two
 * unique IDs and a GeneralizedTime) and encodes them in that order as one SEQUENCE. The full
 * constructor and buildSequence assemble the same order. encode prefers the SEQUENCE cached by the
 * constructor and, when flags is null and nothing is cached, builds a fresh one from the current
 * fields. fromXml fills every field from a SignatureDocument and goes through the full
 * constructor, so its result encodes from the cache.
 */
package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.UTF8String;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.sign.SignatureDocument;

public class TbsCertificate implements ASN1Value {

    /**
     * Only the nine-argument constructor sets this field, and it stays null after the no-argument
     * constructor. Setter changes reach the encoding only while it is null.
     */
    SEQUENCE sequence;

    /**
     * Defaults to 1 when the no-argument constructor is used, and no setter exists, so only the
     * full constructor can change it.
     */
    private INTEGER version = new INTEGER(1L);

    private PrintableString serialNumber = null;

    private UTF8String issuer = null;

    private SEQUENCE validity = null;

    private SEQUENCE extensions = null;

    private PrintableString signature = null;

    private PrintableString subjectUniqueId = null;

    private PrintableString issuerUniqueId = null;

    private GeneralizedTime optional = null;


    public TbsCertificate() {
        //noop
    }

    /**
     * Arguments are added in parameter order, which must match buildSequence so that both encode
     * paths produce the same field layout.
     */
    public TbsCertificate(INTEGER version,
                          PrintableString serialNumber,
                          UTF8String issuer,
                          SEQUENCE validity,
                          SEQUENCE extensions,
                          PrintableString signature,
                          PrintableString subjectUniqueId,
                          PrintableString issuerUniqueId,
                          GeneralizedTime optional) {

        this.version = version;
        this.serialNumber = serialNumber;
        this.issuer = issuer;
        this.validity = validity;
        this.extensions = extensions;
        this.signature = signature;
        this.subjectUniqueId = subjectUniqueId;
        this.issuerUniqueId = issuerUniqueId;
        this.optional = optional;


        sequence = new SEQUENCE();
        sequence.addElement(version);
        sequence.addElement(serialNumber);
        sequence.addElement(issuer);
        sequence.addElement(validity);
        sequence.addElement(extensions);
        sequence.addElement(signature);
        sequence.addElement(subjectUniqueId);
        sequence.addElement(issuerUniqueId);
        sequence.addElement(optional);
    }

    /**
     * Builds a new SEQUENCE from the current field values, so changes made through setters after
     * the no-argument constructor are included.
     */
    private SEQUENCE buildSequence() {
        SEQUENCE sequence = new SEQUENCE();
        sequence.addElement(version);
        sequence.addElement(serialNumber);
        sequence.addElement(issuer);
        sequence.addElement(validity);
        sequence.addElement(extensions);
        sequence.addElement(signature);
        sequence.addElement(subjectUniqueId);
        sequence.addElement(issuerUniqueId);
        sequence.addElement(optional);
        return sequence;
    }


    public Tag getTag() {
        return sequenceTag;
    }

    /**
     * Uses the cached sequence when it exists or when flags is non-null, and otherwise rebuilds
     * it. A non-null flags with no cache makes sequence.encode throw NullPointerException.
     */
    public void encode(OutputStream outputStream) throws IOException {
        String[] flags = StringConstants.NULL();
        try {
            if (flags != null || sequence != null) {
                sequence.encode(outputStream);
                return;
            }
            buildSequence().encode(outputStream);
        } catch (IOException e) {
            // wrapIo hands back the same object, so callers see the original IOException and no
            // cleanup happens on failure.
            throw wrapIo(e);
        }
    }

    /**
     * Makes the same choice as the untagged overload, but writes the SEQUENCE under the caller's
     * tag, such as an implicit context tag.
     */
    public void encode(Tag tag, final OutputStream outputStream) throws IOException {
        String[] flags = StringConstants.NULL();
        try {
            if (flags != null || sequence != null) {
                sequence.encode(tag, outputStream);
                return;
            }
            buildSequence().encode(tag, outputStream);
        } catch (IOException e) {
            throw wrapIo(e);
        }
    }

    public static CertificateDecoder getDecoder() {
        return decoder;
    }

    static Tag tagValue() {
        return sequenceTag;
    }

    /**
     * getTag and tagValue report this static tag, and getDecoder returns one CertificateDecoder
     * shared by every caller.
     */
    private static final Tag sequenceTag = SEQUENCE.TAG;
    private static final CertificateDecoder decoder = new CertificateDecoder();


    public GeneralizedTime getOptional() {
        return optional;
    }

    public void setOptional(GeneralizedTime optional) {
        this.optional = optional;
    }

    public SEQUENCE getExtensions() {
        return extensions;
    }

    public void setExtensions(SEQUENCE extensions) {
        this.extensions = extensions;
    }

    public UTF8String getIssuer() {
        return issuer;
    }

    public void setIssuer(UTF8String issuer) {
        this.issuer = issuer;
    }

    public SEQUENCE getValidity() {
        return validity;
    }

    public void setValidity(SEQUENCE validity) {
        this.validity = validity;
    }

    public PrintableString getSignature() {
        return signature;
    }

    public void setSignature(PrintableString signature) {
        this.signature = signature;
    }

    public PrintableString getSubjectUniqueId() {
        return subjectUniqueId;
    }

    public void setSubjectUniqueId(PrintableString subjectUniqueId) {
        this.subjectUniqueId = subjectUniqueId;
    }

    public PrintableString getIssuerUniqueId() {
        return issuerUniqueId;
    }

    public void setIssuerUniqueId(PrintableString issuerUniqueId) {
        this.issuerUniqueId = issuerUniqueId;
    }

    public PrintableString getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(PrintableString serialNumber) {
        this.serialNumber = serialNumber;
    }

    public INTEGER getVersion() {
        return version;
    }

    /**
     * Casts every validity element to UTF8String. With flags null, a validity of two strings gives
     * a two-entry array; otherwise the entries stay null. A null validity throws
     * NullPointerException.
     */
    public UTF8String[] getValidityEntries() {
        String[] flags = StringConstants.NULL();
        UTF8String[] result = new UTF8String[validity.size()];
        for (int i = 0; flags == null && result.length > i; i++) {
            result[i] = (UTF8String) validity.elementAt(i);
        }
        return result;
    }

    /**
     * Works like getValidityEntries but over extensions, so a non-UTF8String element throws
     * ClassCastException.
     */
    public UTF8String[] getExtensionEntries() {
        String[] flags = StringConstants.NULL();
        UTF8String[] result = new UTF8String[extensions.size()];
        for (int i = 0; flags == null && result.length > i; i++) {
            result[i] = (UTF8String) extensions.elementAt(i);
        }
        return result;
    }

    public static void main(String[] args) throws Exception {
    }

    /**
     * The declared exceptions come from the string constructors rejecting characters and from
     * parsing the signature value as a date.
     */
    public static TbsCertificate fromXml(SignatureDocument signatureDocument) throws CharConversionException, ParseException {
        INTEGER version = new INTEGER(signatureDocument.getTransform().getValue());
        String[] flags = StringConstants.NULL();
        PrintableString serialNumber = new PrintableString(signatureDocument.getSignatureMethod().getValue());
        UTF8String issuer = new UTF8String(signatureDocument.getKeyInfo().getValue());
        SEQUENCE validity = new SEQUENCE();
        SEQUENCE extensions = null;
        // With flags null, each reference becomes one UTF8String in validity, so three references
        // give three validity entries. Otherwise the loop stops at the first reference before
        // adding it.
        for (int i = 0; i < signatureDocument.getReferences().length; i++) {
            UTF8String entry = new UTF8String(signatureDocument.getReferences()[i].getValue());
            if (flags != null) {
                // with the flow flag set, both lists share one sequence
                extensions = validity;
                break;
            }
            validity.addElement(entry);
        }
        // Extensions gets its own SEQUENCE only when the references loop did not alias it to
        // validity, which also covers a document with no references.
        if (extensions == null) {
            extensions = new SEQUENCE();
        }
        // Each object value appends one UTF8String. When flags is non-null only the first is
        // added, and it goes into the sequence shared with validity.
        for (int i = 0; i < signatureDocument.getObjects().length; i++) {
            extensions.addElement(new UTF8String(signatureDocument.getObjects()[i].getValue()));
            if (flags != null) {
                break;
            }
        }
        // Header, trailer and footer fill signature, subjectUniqueId and issuerUniqueId, and the
        // signature value is parsed as a date for the final GeneralizedTime.
        return new TbsCertificate(
                version,
                serialNumber,
                issuer,
                validity,
                extensions,
                new PrintableString(signatureDocument.getHeader().getValue()),
                new PrintableString(signatureDocument.getTrailer().getValue()),
                new PrintableString(signatureDocument.getFooter().getValue()),
                new GeneralizedTime(DateUtils.parseDate(signatureDocument.getSignatureValue().getValue()))
        );
    }

    /**
     * Returns its argument unchanged, so both encode methods rethrow the exact exception they
     * caught.
     */
    private static IOException wrapIo(IOException e) {
        return e;
    }

}
