package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.n;

public class TbsCertificate2 implements org.mozilla.jss.asn1.i {

    static final org.mozilla.jss.asn1.ah defaultTag = org.mozilla.jss.asn1.ac.e;

    private static final org.mozilla.jss.asn1.n booleanFalse = new org.mozilla.jss.asn1.n(false);

    private org.mozilla.jss.asn1.ax version = new org.mozilla.jss.asn1.ax(1L);

    // REQUIRED
    private org.mozilla.jss.asn1.S serialNumber;

    // REQUIRED
    private Name2 issuer;

    // REQUIRED
    private org.mozilla.jss.asn1.ax validityPeriod;

    // REQUIRED
    private org.mozilla.jss.asn1.am subjectPublicKey;

    // OPTIONAL
    private OptionalFieldSequence issuerUniqueId;

    // OPTIONAL
    private org.mozilla.jss.asn1.n optionalFlag;

    // OPTIONAL
    private org.mozilla.jss.asn1.ax subjectUniqueId;

    // OPTIONAL
    private e extensionsTag;

    // OPTIONAL
    private org.mozilla.jss.asn1.ac extensions;

    private static final TbsCertificateTemplate templateInstance = new TbsCertificateTemplate();

    public TbsCertificate2(S serialNumber, Name2 issuer, ax validityPeriod,
            am subjectPublicKey) {
        this.serialNumber = serialNumber;
        this.issuer = issuer;
        this.validityPeriod = validityPeriod;
        this.subjectPublicKey = subjectPublicKey;
    }

    public ax getVersion() {
        return version;
    }

    public void setVersion(ax version) {
        requireNonNull(version);
        this.version = version;
    }

    public void setSerialNumber(S serialNumber) {
        this.serialNumber = serialNumber;
    }

    public S getSerialNumber() {
        return serialNumber;
    }

    public Name2 getIssuer() {
        return issuer;
    }

    public void setIssuer(Name2 issuer) {
        this.issuer = issuer;
    }

    public ax getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(ax validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    public am getSubjectPublicKey() {
        return subjectPublicKey;
    }

    public void setSubjectPublicKey(am subjectPublicKey) {
        this.subjectPublicKey = subjectPublicKey;
    }

    public OptionalFieldSequence getIssuerUniqueId() {
        return issuerUniqueId;
    }

    public void setIssuerUniqueId(OptionalFieldSequence issuerUniqueId) {
        this.issuerUniqueId = issuerUniqueId;
    }

    public n getOptionalFlag() {
        return optionalFlag;
    }

    public void setOptionalFlag(n optionalFlag) {
        requireNonNull(optionalFlag);
        this.optionalFlag = optionalFlag;
    }

    public ax getSubjectUniqueId() {
        return subjectUniqueId;
    }

    public void setSubjectUniqueId(ax subjectUniqueId) {
        this.subjectUniqueId = subjectUniqueId;
    }

    public boolean hasSubjectUniqueId() {
        return subjectUniqueId != null;
    }

    public boolean hasExtensionsTag() {
        return extensionsTag != null;
    }

    public void setExtensionsTag(e extensionsTag) {
        this.extensionsTag = extensionsTag;
    }

    public e getExtensionsTag() {
        return extensionsTag;
    }

    public boolean hasExtensions() {
        return extensions != null && extensions.a() > 0;
    }

    public ac getExtensions() {
        return extensions;
    }

    public boolean hasExtensionFor(S oid) {
        org.mozilla.jss.pkix.cert.a found = findExtension(oid);
        return found != null;
    }

    public org.mozilla.jss.pkix.cert.a findExtension(S oid) {
        if (extensions == null)
            return null;
        for (int i = 0, n = extensions.a(); i < n; i++) {
            org.mozilla.jss.pkix.cert.a to = (org.mozilla.jss.pkix.cert.a) extensions
                    .a(i);
            if (oid.equals(to.a()))
                return to;
        }
        return null;
    }

    public void setExtensions(ac extensions) {
        requireNonNull(extensions);
        this.extensions = extensions;
    }

    public void addExtension(org.mozilla.jss.pkix.cert.a extension) {
        extensions.a(extension);
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(defaultTag, ostream);
    }

    @Override
    public void encode(org.mozilla.jss.asn1.ah implicitTag, OutputStream ostream) throws IOException {
        ac ret = new ac();
        ret.a(version);
        ret.a(serialNumber);
        ret.a(issuer);
        ret.a(validityPeriod);
        ret.a(subjectPublicKey);
        if (issuerUniqueId != null)
            ret.a(issuerUniqueId);
        if (optionalFlag != null && optionalFlag.a())
            ret.a(new n(true));
        if (subjectUniqueId != null)
            ret.a(subjectUniqueId);
        if (extensionsTag != null) {
            J contextTag = new J(new org.mozilla.jss.asn1.ah(0),
                    extensionsTag);
            ret.a(contextTag);
        }
        if (extensions != null && extensions.a() > 0)
            ret.a(new org.mozilla.jss.asn1.ah(1), extensions);
        ret.encode(implicitTag, ostream);
    }

    @Override
    public org.mozilla.jss.asn1.ah getTag() {
        return defaultTag;
    }

    private void requireNonNull(Object o) {
        if (o == null)
            throw new NullPointerException();
    }

    public static TbsCertificateTemplate getTemplate() {
        return templateInstance;
    }

    static n getBooleanFalse() {
        return booleanFalse;
    }
}
