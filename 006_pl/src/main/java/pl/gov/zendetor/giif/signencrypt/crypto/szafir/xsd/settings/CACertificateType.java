package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Klasa Java dla CACertificateType complex type.
 *
 * <p>Poniższy fragment schematu określa, jakiej zawartości oczekuje ten typ.
 *
 * <pre>
 * &lt;complexType name="CACertificateType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="X509Certificate" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
 *         &lt;element name="CRLAddress" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="HistoricalCRLAddress" type="{http://www.w3.org/2001/XMLSchema}anyURI" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="OCSPAddress" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CACertificateType", propOrder = {
        "x509Certificate",
        "crlAddress",
        "historicalCRLAddress",
        "ocspAddress"
})
public class CACertificateType {

    // The CA certificate and the CRL address are required by the schema, while the OCSP address is
    // optional.
    @XmlElement(name = "X509Certificate", required = true)
    protected byte[] x509Certificate;
    @XmlElement(name = "CRLAddress", required = true)
    protected String crlAddress;
    // Historical CRL addresses may repeat without limit. An empty list produces no elements in the
    // XML.
    @XmlElement(name = "HistoricalCRLAddress")
    @XmlSchemaType(name = "anyURI")
    protected List<String> historicalCRLAddress;
    @XmlElement(name = "OCSPAddress")
    protected String ocspAddress;

    /**
     * Pobiera wartość właściwości x509Certificate.
     *
     * @return possible object is
     * byte[]
     */
    public byte[] getX509Certificate() {
        return x509Certificate;
    }

    /**
     * Ustawia wartość właściwości x509Certificate.
     *
     * @param value allowed object is
     *              byte[]
     */
    public void setX509Certificate(byte[] value) {
        this.x509Certificate = value;
    }

    /**
     * Pobiera wartość właściwości crlAddress.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCRLAddress() {
        return crlAddress;
    }

    /**
     * Ustawia wartość właściwości crlAddress.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCRLAddress(String value) {
        this.crlAddress = value;
    }

    /**
     * Gets the value of the historicalCRLAddress property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the historicalCRLAddress property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getHistoricalCRLAddress().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getHistoricalCRLAddress() {
        // The list is created lazily, so this getter never returns null. Callers add items through
        // the list it returns.
        if (historicalCRLAddress == null) {
            historicalCRLAddress = new ArrayList<String>();
        }
        return this.historicalCRLAddress;
    }

    /**
     * Pobiera wartość właściwości ocspAddress.
     *
     * @return possible object is
     * {@link String }
     */
    public String getOCSPAddress() {
        return ocspAddress;
    }

    /**
     * Ustawia wartość właściwości ocspAddress.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setOCSPAddress(String value) {
        this.ocspAddress = value;
    }

}
