package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.net.URI;
import java.util.Date;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.element2.Envelope2;

/**
 * Wrapper zawierający informacje o wyniku weryfikacji podpisu
 */
public class VerifyingResultWrapper implements Serializable {

    /**
     * Wewnętrzny identyfikator serializacji
     */
    private static final long serialVersionUID = -4018270038512772737L;

    private boolean qualified = false;

    /**
     * Raport tekstowy w postaci bajtów
     */
    private byte[] textReport = null;

    /**
     * Typ podpisu
     */
    private SignatureType signatureType = null;

    /**
     * Metoda zwracająca signatureType
     * 
     * @return Typ podpisu
     */
    public SignatureType getSignatureType() {
        return this.signatureType;
    }

    /**
     * Metoda ustawiająca wartość signatureType
     * 
     * @param signatureType
     *                Typ podpisu
     */
    public void setSignatureType(SignatureType signatureType) {
        this.signatureType = signatureType;
    }

    /**
     * TimeStampingWrapper weryfikowanego timestampu
     */
    private TimeStampingResultWrapper timeStampingWrapper = null;

    /**
     * TimeStampingWrapper weryfikowanego timestampu treści
     */
    private TimeStampingResultWrapper contentTimeStampingWrapper = null;

    /**
     * URL danych podpisanych
     */
    private URI dataToVerify = null;

    /**
     * Metoda zwracająca URL do danych podpisanych
     * 
     * @return URL danych podpisanych
     */
    public URI getDataToVerify() {
        return dataToVerify;
    }

    /**
     * Metoda ustawiająca wartość URL danych podpisanych
     * 
     * @param dataToVerify
     *                URL danych podpisanych
     */
    public void setDataToVerify(URI dataToVerify) {
        this.dataToVerify = dataToVerify;
    }

    /**
     * Metoda zwracająca informacje o ścieżce certyfikatu
     * 
     * @return Informacje o ścieżce certyfikatu
     */
    public CertificateInfoWrapper[] getCertPath() {
        return certPath;
    }

    /**
     * Przypisuje certPath
     * 
     * @param certPath
     *                Informacje o ścieżce certyfikatu
     */
    public void setCertPath(CertificateInfoWrapper[] certPath) {
        this.certPath = certPath;
    }

    /**
     * Informacja o ścieżce certyfikatu
     */
    private CertificateInfoWrapper[] certPath = null;

    /**
     * Metoda zwracająca informacje o atrybutach bezpieczeństwa dodanych do
     * podpisu
     * 
     * @return Informacje o atrybutach dodanych do podpisu
     */
    public AbstractAdapter[] getAttributes() {
        return attributes;
    }

    /**
     * Przypisuje attributes
     * 
     * @param attributes
     *                Informacje o atrybutach dodanych do podpisu
     */
    public void setAttributes(AbstractAdapter[] attributes) {
        this.attributes = attributes;
    }

    /**
     * Informacja o atrybutach dodanych do podpisu
     */
    private AbstractAdapter[] attributes = null;

    /**
     * Metoda zwracająca informacje o lokalizacji danych podpisanych
     * 
     * @return Informacja o lokalizacji danych podpisanych
     */
    public URI getSignedData() {
        return signedData;
    }

    /**
     * Ustawia signedData
     * 
     * @param signedData
     *                Informacja o lokalizacji danych podpisanych
     */
    public void setSignedData(URI signedData) {
        this.signedData = signedData;
    }

    /**
     * Lokalizacja danych podpisanych
     */
    private URI signedData = null;

    /**
     * Metoda zwracająca wynik weryfikacji
     * 
     * @return Wynik weryfikacji
     */
    public int getResult() {
        return this.result;
    }

    /**
     * Przypisuje result
     * 
     * @param result
     *                Wynik weryfikacji
     */
    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Pole zawierające wynik weryfikacji
     */
    private int result = -1;

    /**
     * Wartość oznaczająca udaną weryfikację
     */
    public static final int RESULT_OK = 0;

    /**
     * Wartość oznaczająca niezakończoną weryfikację
     */
    public static final int RESULT_NOTCOMPLETED = 1;

    /**
     * Wartość oznaczająca podpis niepoprawny
     */
    public static final int RESULT_FAILURE = 2;

    /**
     * Wartość oznaczająca brak weryfikacji
     */
    public static final int RESULT_NONE = -1;

    /**
     * Metoda zwracająca czas podpisu weryfikowanych danych
     * 
     * @return Czas podpisu weryfikowanych danych
     */
    public Date getTime() {
        return time;
    }

    /**
     * Przypisuje time
     * 
     * @param time
     *                Czas podpisu weryfikowanych danych
     */
    public void setTime(Date time) {
        this.time = time;
    }

    // Pole zawierające czas podpisu
    private Date time = null;

    // Źródło czasu uznanego za czas podpisu
    private int timeSource = -1;

    public static final int TIMESOURCE_TIMESTAMP = 0;

    public static final int TIMESOURCE_SYSTEM_TIME = 1;

    public static final int TIMESOURCE_USER_TIME = 2;

    public static final int TIMESOURCE_SIGNING_TIME = 3;

    /**
     * Metoda zwracająca raport tekstowy
     * 
     * @return Raport o wyniku weryfikacji
     */
    public String getTextReport() {
        return StringUtils.fromBytes(textReport);
    }

    /**
     * Przypisuje textReport
     * 
     * @param textReport
     *                Raport o wyniku weryfikacji
     */
    public void setTextReport(String textReport) {
        this.textReport = StringUtils.stringToBytes(textReport);
    }

    /**
     * Metoda zwracająca stos wywołań zapisany w trakcie weryfikacji podpisu
     * 
     * @return Stos wywołań zapisany w trakcie weryfikacji podpisu
     */
    public String getStackTrace() {
        return stackTrace;
    }

    /**
     * Metoda ustawiająca stos wywołań związany z weryfikowaniem dokumentu
     */
    public void setStackTrace(String stacktrace) {
        this.stackTrace = stacktrace;
    }

    private String stackTrace = null;

    /**
     * Metoda zwracająca komunikat o niepowodzeniu weryfikacji
     * 
     * @return Komunikat o niepowodzeniu weryfikacji
     */
    public String getFailureMessage() {
        return failureMessage;
    }

    /**
     * Metoda ustawiająca komunikat i kod błędu weryfikacji
     */
    public void setFailureMessage(String failMessage, int failCode) {
        this.failureMessage = failMessage;
        this.failCode = failCode;
    }

    private String failureMessage = null;

    /**
     * @return Numer błędu weryfikacji
     */
    public int getFailCode() {
        return failCode;
    }

    /**
     * @param timeStampingWrapper
     *                the timeStampWrapper to set
     */
    public void setTimeStampingWrapper(TimeStampingResultWrapper timeStampingWrapper) {
        this.timeStampingWrapper = timeStampingWrapper;
    }

    /**
     * @return the timeStampWrapper
     */
    public TimeStampingResultWrapper getTimeStampingWrapper() {
        return this.timeStampingWrapper;
    }

    public int getTimeSource() {
        return timeSource;
    }

    public void setTimeSource(int timeSource) {
        this.timeSource = timeSource;
    }

    private int failCode = -1;

    public Envelope2 getRevocationInfo() {
        return this.revocationInfo;
    }

    public void setRevocationInfo(Envelope2 revocationInfo) {
        this.revocationInfo = revocationInfo;
    }

    private Envelope2 revocationInfo = null;

    /**
     * @param verifyingLocalStore
     *                the verifyingLocalStore to set
     */
    public void setVerifyingLocalStore(LocalStore verifyingLocalStore) {
        this.verifyingLocalStore = verifyingLocalStore;
    }

    /**
     * @return the verifyingLocalStore
     */
    public LocalStore getVerifyingLocalStore() {
        return this.verifyingLocalStore;
    }

    /**
     * Pole oznaczające repozytorium lokalne
     */
    private LocalStore verifyingLocalStore = null;

    /**
     * @return wartość pola qualified
     */
    public boolean isQualified() {
        return qualified;
    }

    /**
     * @param qualified
     *                wartość pola qualified
     */
    public void setQualified(boolean qualified) {
        this.qualified = qualified;
    }

    /**
     * @param contentTimeStampingWrapper
     *                the contentTimeStampingWrapper to set
     */
    public void setContentTimeStampingWrapper(TimeStampingResultWrapper contentTimeStampingWrapper) {
        this.contentTimeStampingWrapper = contentTimeStampingWrapper;
    }

    /**
     * @return the contentTimeStampingWrapper
     */
    public TimeStampingResultWrapper getContentTimeStampingWrapper() {
        return this.contentTimeStampingWrapper;
    }

    /**
     * Metoda ustawiająca certyfikat podpisujący
     * 
     * @param signingCertificate
     *                Certyfikat podpisujący
     */
    public void setSigningCertificate(org.mozilla.jss.pkix.cert.Certificate signingCertificate) {
        this.signingCertificate = signingCertificate;
    }

    /**
     * Metoda zwracająca certyfikat podpisujący
     * 
     * @return Certyfikat podpisujący
     */
    public org.mozilla.jss.pkix.cert.Certificate getSigningCertificate() {
        return signingCertificate;
    }

    /**
     * Pole zawierające certyfikat podpisujący
     */
    private org.mozilla.jss.pkix.cert.Certificate signingCertificate = null;

    /**
     * Rodzaj zobowiązania podpisu
     */
    private CommitmentType commitmentType;

    /**
     * @return Rodzaj zobowiązania podpisu
     */
    public CommitmentType getCommitmentType() {
        return commitmentType;
    }

    /**
     * Metoda ustawiająca rodzaj zobowiązania podpisu
     * 
     * @param commitmentType
     *                Rodzaj zobowiązania podpisu
     */
    public void setCommitmentType(CommitmentType commitmentType) {
        this.commitmentType = commitmentType;
    }

}
