/*
 * Holds the outcome of a time-stamping step, which SigningResultWrapper carries as a nested value:
 * the result category, time, certificate path, attributes, the signing certificate and failure
 * details. All values are set and read through plain accessors with no checks.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.util.Date;

public class TimeStampingResultWrapper implements Serializable {

    private static final long serialVersionUID = -6235866067978777324L;
    /**
     * Codes for the result field, which starts at 1, so a new instance reads as
     * RESULT_NONQUALIFIED until setResult is called.
     */
    public static final int RESULT_QUALIFIED = 0;
    public static final int RESULT_NONQUALIFIED = 1;

    /**
     * Typ wyniku weryfikacji
     */
    private int result = 1;
    /**
     * Czas zlozenia podpisu.
     */
    private Date time = null;
    /**
     * Lista certyfikatów.
     */
    private CertificateInfoWrapper[] certPath = null;
    /**
     * atrybuty podpisu.
     */
    private AttributesWrapper[] attributes = null;
    private String failureString = null;
    /**
     * Has no initializer, so it reads 0 until setFailureString is called, unlike the -1 default in
     * SigningResultWrapper.
     */
    private int failCode;
    /**
     * certyfikat podpisu znakowania.
     */
    private org.mozilla.jss.pkix.cert.Certificate signingCertificate = null;

    public int getFailCode() {
        return this.failCode;
    }

    public String getFailureString() {
        return this.failureString;
    }

    /**
     * Updates the failure text and code in one call, so they stay paired.
     */
    public void setFailureString(String failString, int failCode) {
        this.failureString = failString;
        this.failCode = failCode;
    }

    public AttributesWrapper[] getAttributes() {
        return attributes;
    }

    public void setAttributes(AttributesWrapper[] attributes) {
        this.attributes = attributes;
    }

    public CertificateInfoWrapper[] getCertPath() {
        return certPath;
    }

    public void setCertPath(CertificateInfoWrapper[] certPath) {
        this.certPath = certPath;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     *
     * @return org.mozilla.jss.pkix.cert.Certificate
     */
    public org.mozilla.jss.pkix.cert.Certificate getSigningCertificate() {
        return signingCertificate;
    }

    /**
     *
     * @param certificate
     *            org.mozilla.jss.pkix.cert.Certificate
     */
    public void setSigningCertificate(org.mozilla.jss.pkix.cert.Certificate certificate) {
        // Stores the given certificate reference directly; passing null clears it.
        this.signingCertificate = certificate;
    }
}
