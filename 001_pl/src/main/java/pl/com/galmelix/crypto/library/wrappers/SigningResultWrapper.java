package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.net.URI;
import java.util.Date;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.util.StringUtils;

/**
 * Wrapper zawierający informacje o wyniku składania podpisu
 */
public class SigningResultWrapper implements Serializable {

    /**
     * Wewnętrzny identyfikator serializacji
     */
    private static final long serialVersionUID = 9086732279994031037L;

    /**
     * Typ podpisu
     */
    private SignatureType signatureType = null;

    /**
     * Raport tekstowy w postaci bajtów
     */
    private byte[] textReport = null;

    /**
     * URL do danych podpisanych
     */
    private URI dataToSign = null;

    /**
     * Metoda zwracająca signatureType
     * 
     * @return Typ podpisu
     */
    public SignatureType getSignatureType() {
        return signatureType;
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
     * Metoda zwracająca URL danych podpisanych
     * 
     * @return URL danych podpisanych
     */
    public URI getDataToSign() {
        return dataToSign;
    }

    /**
     * Metoda ustawiająca wartość URL danych podpisanych
     * 
     * @param dataToSign
     *                URL danych podpisanych
     */
    public void setDataToSign(URI dataToSign) {
        this.dataToSign = dataToSign;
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
     * Metoda zwracająca informacje o lokalizacji utworzonego podpisu
     * 
     * @return Informacja o lokalizacji utworzonego podpisu
     */
    public URI getSignatureFile() {
        return signatureFile;
    }

    /**
     * Ustawia signatureFile
     * 
     * @param signatureFile
     *                Informacja o lokalizacji utworzonego podpisu
     */
    public void setSignatureFile(URI signatureFile) {
        this.signatureFile = signatureFile;
    }

    /**
     * Lokalizacja utworzonego podpisu
     */
    private URI signatureFile = null;

    /**
     * Metoda zwracająca wynik tworzenia podpisu
     * 
     * @return Wynik tworzenia podpisu
     */
    public int getResult() {
        return result;
    }

    /**
     * Przypisuje result
     * 
     * @param result
     *                Wynik tworzenia podpisu
     */
    public void setResult(int result) {
        this.result = result;
    }

    // Pole zawierające wynik tworzenia podpisu
    private int result = -1;

    /**
     * Wartość oznaczająca podpis kwalifikowany
     */
    public static final int RESULT_QUALIFIED = 0;

    /**
     * Wartość oznaczająca podpis niekwalifikowany
     */
    public static final int RESULT_NONQUALIFIED = 1;

    /**
     * Wartość oznaczająca podpis certyfikatem osobistym
     */
    public static final int RESULT_PERSONAL_ID_CERTIFICATE = 2;

    /**
     * Wartość oznaczająca niepowodzenie
     */
    public static final int RESULT_FAILURE = 3;

    /**
     * Wartość oznaczająca brak wyniku
     */
    public static final int RESULT_NONE = -1;

    /**
     * Metoda zwracająca czas wygenerowania podpisu
     * 
     * @return Czas wygenerowania podpisu
     */
    public Date getTime() {
        return time;
    }

    /**
     * Przypisuje time
     * 
     * @param time
     *                Czas wygenerowania podpisu
     */
    public void setTime(Date time) {
        this.time = time;
    }

    // Pole zawierające czas podpisu
    private Date time = null;

    /**
     * Metoda zwracająca raport tekstowy
     * 
     * @return Raport o wyniku podpisywania
     */
    public String getTextReport() {
        return StringUtils.fromBytes(textReport);
    }

    /**
     * Przypisuje textReport
     * 
     * @param textReport
     *                Raport o wyniku podpisywania
     */
    public void setTextReport(String textReport) {
        this.textReport = StringUtils.stringToBytes(textReport);
    }

    /**
     * Metoda zwracająca stos wywołań zapisany w trakcie generowania podpisu
     * 
     * @return Stos wywołań zapisany w trakcie generowania podpisu
     */
    public String getStackTrace() {
        return stackTrace;
    }

    /**
     * Metoda ustawiająca stos wywołań związany z podpisywaniem dokumentu
     */
    public void setStackTrace(String stacktrace) {
        this.stackTrace = stacktrace;
    }

    private String stackTrace = null;

    /**
     * Metoda zwracająca komunikat o niepowodzeniu podpisywania
     * 
     * @return Komunikat o niepowodzeniu podpisywania
     */
    public String getFailMessage() {
        return failMessage;
    }

    /**
     * Metoda ustawiająca komunikat i kod błędu podpisywania
     */
    public void setFailMessage(String failMessage, int failCode) {
        this.failMessage = failMessage;
        this.failCode = failCode;
    }

    private String failMessage = null;

    /**
     * @return Numer błędu podpisywania
     */
    public int getFailCode() {
        return failCode;
    }

    private int failCode = -1;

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
        return timeStampingWrapper;
    }

    /**
     * Wynik znakowania czasem
     */
    private TimeStampingResultWrapper timeStampingWrapper = null;

    public SigningResultWrapper() {

    }
}
