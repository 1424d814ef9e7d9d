/*
 * Holds the outcome of one signing operation so it can be serialized and passed on: the result
 * category, signing time, certificate path, attributes, signature location, signature type, nested
 * time-stamping result and failure details. Callers fill it through setters and read it back
 * through getters; no setter checks its argument. The text report is the one field not kept as
 * given, being stored in compressed form and expanded again on each read.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.net.URI;
import java.util.Date;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.util.StringUtil;

public class SigningResultWrapper implements Serializable {

    private static final long serialVersionUID = 9086732279994031037L;
    /**
     * Codes for the result field; nothing in this class ties setResult to these values, so callers
     * must keep to them.
     */
    public static final int RESULT_QUALIFIED = 0;
    public static final int RESULT_NONQUALIFIED = 1;
    public static final int RESULT_PERSONAL_ID_CERTIFICATE = 2;
    public static final int RESULT_FAILURE = 3;
    /**
     * Matches the initial value of result, so a fresh instance reads as having no result until
     * setResult is called.
     */
    public static final int RESULT_NONE = -1;

    /**
     * Identyfikator danych do podpisu.
     */
    private URI dataToSign = null;
    /**
     * Typ wyniku weryfikacji
     */
    private int result = -1;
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
    /**
     * identyfikator pliku w ktorym podpis jest schowany.
     */
    private URI signatureFile = null;
    /**
     * Skompresowany raport tekstowy.
     */
    private byte[] textReport = null;
    /**
     * typ podpisu.
     */
    private SignatureType signatureType = null;
    /**
     * Wyniki znakowania czasem.
     */
    private TimeStampingResultWrapper timeStampingWrapper = null;
    /**
     * Kept as a String rather than a Throwable, which keeps the serialized form to plain text.
     */
    private String stackTrace = null;

    private String failMessage = null;
    /**
     * kod bledu
     */
    private int failCode = -1;

    /**
     * Returns -1 until setFailMessage has been called, since that is the field's initial value.
     */
    public int getFailCode() {
        return this.failCode;
    }

    public String getFailMessage() {
        return this.failMessage;
    }

    /**
     * Sets the message and the code together, so they cannot be updated separately through this
     * class.
     */
    public void setFailMessage(String failMessage, int failCodeInt) {
        this.failMessage = failMessage;
        this.failCode = failCodeInt;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public TimeStampingResultWrapper getTimeStampingWrapper() {
        return timeStampingWrapper;
    }

    public void setTimeStampingWrapper(TimeStampingResultWrapper timeStampingWrapper) {
        this.timeStampingWrapper = timeStampingWrapper;
    }

    public URI getDataToSign() {
        return dataToSign;
    }

    public void setDataToSign(URI dataToSign) {
        this.dataToSign = dataToSign;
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

    /**
     * Stores the caller's array reference as it is, so later changes to that array show through
     * getCertPath.
     */
    public void setCertPath(CertificateInfoWrapper[] certPath) {
        this.certPath = certPath;
    }

    public URI getSignatureFile() {
        return signatureFile;
    }

    public void setSignatureFile(URI signatureFile) {
        this.signatureFile = signatureFile;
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
     * Runs StringUtil.decompress over the stored bytes on every call, so repeated reads repeat
     * that work.
     */
    public String getTextReport() {
        return StringUtil.decompress(textReport);
    }

    /**
     * Only the output of StringUtil.compress is kept; the String passed in is not stored.
     */
    public void setTextReport(String textReport) {
        this.textReport = StringUtil.compress(textReport);
    }

    public SignatureType getSignatureType() {
        return signatureType;
    }

    public void setSignatureType(SignatureType signatureType) {
        this.signatureType = signatureType;
    }
}
