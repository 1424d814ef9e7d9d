package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.util.ArrayList;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

public class ErrorInfo implements Serializable {

    /**
     * ID serializacji
     */
    private static final long serialVersionUID = -9012264773769984068L;

    /**
     * Kod stanu
     */
    private int code = -1;

    /**
     * Wiadomość o błędzie
     */
    private String message = null;

    /**
     * Szczegóły błędu
     */
    private String detail = null;

    /**
     * Certyfikat obiektu
     */
    private KeyCertInfo certificate = null;

    /**
     * Atrybuty obiektu
     */
    private ArrayList<Attribute2> attributes = new ArrayList<Attribute2>();

    /**
     * Kod informujący o braku stanu
     */
    public static final int STATUS_NONE = -1;

    /**
     * Kod stanu - kwalifikowany
     */
    public static final int STATUS_QUALIFIED = 0;

    /**
     * Kod stanu - niekwalifikowany
     */
    public static final int STATUS_NONQUALIFIED = 1;

    /**
     * Kod stanu - certyfikat osobisty
     */
    public static final int STATUS_PERSONAL_ID_CERTIFICATE = 2;

    /**
     * Konstruktor tworzący pusty obiekt
     */
    public ErrorInfo() {
    }

    /**
     * Przypisuje code
     * 
     * @param code
     *                kod wiadomości
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Metoda zwraca kod błędu
     * 
     * @return code kod błędu
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Przypisuje message
     * 
     * @param message
     *                wiadomość błędu
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Metoda zwraca wiadomość o błędzie
     * 
     * @return message wiadomość o błędzie
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * Przypisuje detail
     * 
     * @param detail
     *                szczegóły błędu
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Metoda zwraca szczegóły błędu
     * 
     * @return detail szczegóły błędu
     */
    public String getDetail() {
        return this.detail;
    }

    /**
     * Przypisuje certificate
     * 
     * @param certificate
     *                certyfikat obiektu
     */
    public void setCertificate(KeyCertInfo certificate) {
        this.certificate = certificate;
    }

    /**
     * Metoda zwraca certyfikat obiektu
     * 
     * @return certyfikat obiektu
     */
    public KeyCertInfo getCertificate() {
        return this.certificate;
    }

    /**
     * Metoda dodaje atrybut do listy
     * 
     * @param attribute
     *                pojedynczy atrybut
     */
    public void addAttribute(Attribute2 attribute) {
        this.attributes.add(attribute);
    }

    /**
     * Metoda zwraca listę atrybutów
     * 
     * @return lista atrybutów
     */
    public ArrayList<Attribute2> getAttributes() {
        return this.attributes;
    }

}
