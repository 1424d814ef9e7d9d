/*
 * Holds the fields of a certificate-like structure and DER-encodes them as one SEQUENCE whose
 * element order mirrors the slots declared in TbsCertificateTemplate, which decodes the same bytes
 * back into an instance. The four required fields come in through the constructor and the optional
 * ones through setters. encode writes an optional field only when it is present, the boolean only
 * when it is true, and extensions only when non-empty. The shared false BOOLEAN is handed to the
 * template as the decode default for the flag slot.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.BOOLEAN;

public class TbsCertificate2 implements ASN1Value {

    static final Tag defaultTag = SEQUENCE.TAG;

    private static final BOOLEAN booleanFalse = new BOOLEAN(false);

    /**
     * Objects built directly start at version 1; decoding overwrites this with the parsed value.
     */
    private INTEGER version = new INTEGER(1L);

    // REQUIRED
    private OBJECT_IDENTIFIER serialNumber;

    // REQUIRED
    private Name2 issuer;

    // REQUIRED
    private INTEGER validityPeriod;

    // REQUIRED
    private GeneralizedTime subjectPublicKey;

    // OPTIONAL
    private OptionalFieldSequence issuerUniqueId;

    // OPTIONAL
    private BOOLEAN optionalFlag;

    // OPTIONAL
    private INTEGER subjectUniqueId;

    // OPTIONAL
    private ANY extensionsTag;

    // OPTIONAL
    private SEQUENCE extensions;

    /**
     * Created once at class load and returned by getTemplate, so all callers share one decoder.
     */
    private static final TbsCertificateTemplate templateInstance = new TbsCertificateTemplate();

    public TbsCertificate2(OBJECT_IDENTIFIER serialNumber, Name2 issuer, INTEGER validityPeriod,
            GeneralizedTime subjectPublicKey) {
        this.serialNumber = serialNumber;
        this.issuer = issuer;
        this.validityPeriod = validityPeriod;
        this.subjectPublicKey = subjectPublicKey;
    }

    public INTEGER getVersion() {
        return version;
    }

    public void setVersion(INTEGER version) {
        // Version is written unconditionally by encode, so a null is rejected here instead.
        requireNonNull(version);
        this.version = version;
    }

    public void setSerialNumber(OBJECT_IDENTIFIER serialNumber) {
        this.serialNumber = serialNumber;
    }

    public OBJECT_IDENTIFIER getSerialNumber() {
        return serialNumber;
    }

    public Name2 getIssuer() {
        return issuer;
    }

    public void setIssuer(Name2 issuer) {
        this.issuer = issuer;
    }

    public INTEGER getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(INTEGER validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    public GeneralizedTime getSubjectPublicKey() {
        return subjectPublicKey;
    }

    public void setSubjectPublicKey(GeneralizedTime subjectPublicKey) {
        this.subjectPublicKey = subjectPublicKey;
    }

    public OptionalFieldSequence getIssuerUniqueId() {
        return issuerUniqueId;
    }

    public void setIssuerUniqueId(OptionalFieldSequence issuerUniqueId) {
        this.issuerUniqueId = issuerUniqueId;
    }

    public BOOLEAN getOptionalFlag() {
        return optionalFlag;
    }

    public void setOptionalFlag(BOOLEAN optionalFlag) {
        // Null is rejected; to clear the flag, pass a false BOOLEAN, which encode omits just as if
        // no flag were set.
        requireNonNull(optionalFlag);
        this.optionalFlag = optionalFlag;
    }

    public INTEGER getSubjectUniqueId() {
        return subjectUniqueId;
    }

    public void setSubjectUniqueId(INTEGER subjectUniqueId) {
        this.subjectUniqueId = subjectUniqueId;
    }

    public boolean hasSubjectUniqueId() {
        return subjectUniqueId != null;
    }

    public boolean hasExtensionsTag() {
        return extensionsTag != null;
    }

    public void setExtensionsTag(ANY extensionsTag) {
        this.extensionsTag = extensionsTag;
    }

    public ANY getExtensionsTag() {
        return extensionsTag;
    }

    public boolean hasExtensions() {
        // An empty sequence counts as absent, matching encode, which skips extensions with zero
        // elements.
        return extensions != null && extensions.size() > 0;
    }

    public SEQUENCE getExtensions() {
        return extensions;
    }

    public boolean hasExtensionFor(OBJECT_IDENTIFIER oid) {
        Extension found = findExtension(oid);
        return found != null;
    }

    /**
     * Linear scan that returns the first element whose extension id equals oid, or null when no
     * sequence is set or nothing matches; every element is cast to Extension, so the sequence must
     * hold only Extension values.
     */
    public Extension findExtension(OBJECT_IDENTIFIER oid) {
        if (extensions == null)
            return null;
        for (int i = 0, n = extensions.size(); i < n; i++) {
            Extension to = (Extension) extensions
                    .elementAt(i);
            if (oid.equals(to.getExtnId()))
                return to;
        }
        return null;
    }

    public void setExtensions(SEQUENCE extensions) {
        requireNonNull(extensions);
        this.extensions = extensions;
    }

    public void addExtension(Extension extension) {
        // Precondition: setExtensions must have supplied a sequence first, because extensions
        // starts out null.
        extensions.addElement(extension);
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(defaultTag, ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        SEQUENCE ret = new SEQUENCE();
        ret.addElement(version);
        ret.addElement(serialNumber);
        ret.addElement(issuer);
        ret.addElement(validityPeriod);
        ret.addElement(subjectPublicKey);
        // Fields after the required five are appended only if present and in the same order as the
        // template's optional slots, so decoding can match them back by position.
        if (issuerUniqueId != null)
            ret.addElement(issuerUniqueId);
        // Only true is written, as a new BOOLEAN; false is left out because the template fills in
        // false when the element is absent.
        if (optionalFlag != null && optionalFlag.toBoolean())
            ret.addElement(new BOOLEAN(true));
        if (subjectUniqueId != null)
            ret.addElement(subjectUniqueId);
        if (extensionsTag != null) {
            // The value is wrapped in an explicit context-specific [0] tag, which the template
            // strips off again with EXPLICIT.getContent.
            EXPLICIT contextTag = new EXPLICIT(new Tag(0),
                    extensionsTag);
            ret.addElement(contextTag);
        }
        if (extensions != null && extensions.size() > 0)
            ret.addElement(new Tag(1), extensions);
        // implicitTag overrides only the outer SEQUENCE tag; the default is SEQUENCE.TAG, the same
        // tag that getTag returns and that the template's tagMatch accepts.
        ret.encode(implicitTag, ostream);
    }

    @Override
    public Tag getTag() {
        return defaultTag;
    }

    private void requireNonNull(Object o) {
        if (o == null)
            throw new NullPointerException();
    }

    public static TbsCertificateTemplate getTemplate() {
        return templateInstance;
    }

    static BOOLEAN getBooleanFalse() {
        return booleanFalse;
    }
}
