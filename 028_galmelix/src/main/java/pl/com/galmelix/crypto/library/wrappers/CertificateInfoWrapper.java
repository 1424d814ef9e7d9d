/*
 * Serializable snapshot of a certificate's descriptive data, built either from a KeyCertInfo or as
 * a placeholder marked as locked. The full constructor reads strings, dates and flags out of
 * KeyCertInfo and passes the encoded certificate bytes through ArrayUtil.copy, and getBuffer does
 * the same on the way out. Equality looks only at extended subject, extended issuer, serial number
 * and the qualified flag.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.ArrayUtil;
import pl.com.galmelix.util.StringUtil;

public class CertificateInfoWrapper implements Serializable {
    
    /**
     * Fixed so that serialized forms stay compatible as long as the field layout is unchanged.
     */
    private static final long serialVersionUID = -775916614838551558L;
    private String basicSubject = null;
    private String basicIssuer = null;
    private String extendedSubject = null;
    private String extendedIssuer = null;
    private String serialNumber = null;
    private Boolean qualified = null;
    private byte[] certificateBytes = null;
    private Date validityNotBefore = null;
    private Date validityNotAfter = null;
    private boolean locked = false;
    private String subjectCommonName = null;
    private String subjectGivenName = null;
    private String subjectSurName = null;
    private Boolean keyEncipherment = null;

    /**
     * The three name fields are read through the getCertDecoded().d().g() chain, and an
     * InvalidBERException raised while reading them leaves no object constructed.
     */
    public CertificateInfoWrapper(KeyCertInfo certificateInfo)
            throws InvalidBERException {
        basicSubject = certificateInfo.getBasicSubject();
        basicIssuer = certificateInfo.getBasicIssuer();
        extendedSubject = certificateInfo.getExtendedSubject();
        extendedIssuer = certificateInfo.getExtendedIssuer();
        serialNumber = certificateInfo.getSerial();
        certificateBytes = ArrayUtil.copy(certificateInfo.getCert());
        validityNotBefore = certificateInfo.getValidityNotBefore();
        validityNotAfter = certificateInfo.getValidityNotAfter();
        this.qualified = certificateInfo.getQualified();
        this.subjectCommonName=certificateInfo.getCertDecoded().d().g().g();
        this.subjectGivenName=certificateInfo.getCertDecoded().d().g().i();
        this.subjectSurName=certificateInfo.getCertDecoded().d().g().h();
        this.keyEncipherment = certificateInfo.isKeyEncipherment();
    }

    /**
     * Only the five identifying strings get the shared defaultValue; the dates, bytes, name parts,
     * qualified and keyEncipherment stay null, and locked becomes true only when the argument is
     * true.
     */
    public CertificateInfoWrapper(boolean throwCertLockedException) {
        if (throwCertLockedException) {
            this.locked  = true;
        }
        this.basicSubject = defaultValue;
        this.basicIssuer = defaultValue;
        this.extendedSubject = defaultValue;
        this.extendedIssuer = defaultValue;
        this.serialNumber = defaultValue;
    }

    public String getBasicSubject() {
        return basicSubject;
    }

    public String getBasicIssuer() {
        return basicIssuer;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public byte[] getBuffer() {
        return ArrayUtil.copy(certificateBytes);
    }

    public Date getValidityNotBefore() {
        return validityNotBefore;
    }

    public Date getValidityNotAfter() {
        return validityNotAfter;
    }

    public Boolean getQualified() {
        return qualified;
    }

    /**
     * Example: two wrappers with the same subject, issuer and serial, but with qualified TRUE in
     * one and null in the other, are not equal because booleansEqual rejects the null mismatch.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CertificateInfoWrapper) {

            CertificateInfoWrapper ciw = (CertificateInfoWrapper) obj;

            if (StringUtil.equals(this.extendedSubject, ciw.extendedSubject, false)) {

                if (StringUtil.equals(this.extendedIssuer, ciw.extendedIssuer, false)) {

                    if (StringUtil.equals(this.serialNumber, ciw.serialNumber, false)) {

                        if (booleansEqual(this.qualified, ciw.qualified)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Null matches only null, and a null against a non-null value gives false. Otherwise
     * Boolean.equals decides, so TRUE against TRUE gives true and TRUE against FALSE gives false.
     */
    private boolean booleansEqual(Boolean b1, Boolean b2) {
        if (b1 == null) {
            if (b2 == null) {
                return true;
            }
        }

        if (b1 == null) {
            return false;
        }

        if (b2 == null) {
            return false;
        }

        if (b1 == null) {
            return false;
        }

        return b1.equals(b2);
    }

    public String getExtendedIssuer() {
        return extendedIssuer;
    }

    public String getExtendedSubject() {
        return extendedSubject;
    }

    public void setLocked(boolean b) {
        this.locked = b;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public String getSubjectCommonName() {
        return subjectCommonName;
    }

    public String getSubjectGivenName() {
        return subjectGivenName;
    }

    public String getSubjectSurName() {
        return subjectSurName;
    }

    public Boolean getKeyEncipherment() {
        return keyEncipherment;
    }

    private static final String defaultValue = ""
            .intern();

}
