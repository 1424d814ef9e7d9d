package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.certificate;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Klasa Java dla CertificateType complex type.
 *
 * <p>Poniższy fragment schematu określa, jakiej zawartości oczekuje ten typ.
 *
 * <pre>
 * &lt;complexType name="CertificateType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Subject" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Issuer" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Serial" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="KeyUsage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ValidFrom" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="ValidTo" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="Base64Binary" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="certificateType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificateType", propOrder = {
        "subject",
        "issuer",
        "serial",
        "keyUsage",
        "validFrom",
        "validTo",
        "base64Binary"
})
public class CertificateType {

    // Subject, Issuer and Serial are required by the schema. JAXB still marshals a null value
    // without validation, by leaving the element out.
    @XmlElement(name = "Subject", required = true)
    protected String subject;
    @XmlElement(name = "Issuer", required = true)
    protected String issuer;
    @XmlElement(name = "Serial", required = true)
    protected String serial;
    // All the optional elements may be null. A null element is omitted from the XML output.
    @XmlElement(name = "KeyUsage")
    protected String keyUsage;
    // Validity bounds are XML dateTime values and may carry a timezone or not. Whether one is
    // present depends on the source document.
    @XmlElement(name = "ValidFrom")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar validFrom;
    @XmlElement(name = "ValidTo")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar validTo;
    // The certificate bytes are held raw. JAXB converts them to base64 when writing the XML and
    // decodes them when reading it.
    @XmlElement(name = "Base64Binary")
    protected byte[] base64Binary;
    // This is serialized as an XML attribute, not as a child element.
    @XmlAttribute(name = "certificateType")
    protected String certificateType;

    /**
     * Pobiera wartość właściwości subject.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Ustawia wartość właściwości subject.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSubject(String value) {
        this.subject = value;
    }

    /**
     * Pobiera wartość właściwości issuer.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIssuer() {
        return issuer;
    }

    /**
     * Ustawia wartość właściwości issuer.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIssuer(String value) {
        this.issuer = value;
    }

    /**
     * Pobiera wartość właściwości serial.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSerial() {
        return serial;
    }

    /**
     * Ustawia wartość właściwości serial.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSerial(String value) {
        this.serial = value;
    }

    /**
     * Pobiera wartość właściwości keyUsage.
     *
     * @return possible object is
     * {@link String }
     */
    public String getKeyUsage() {
        return keyUsage;
    }

    /**
     * Ustawia wartość właściwości keyUsage.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setKeyUsage(String value) {
        this.keyUsage = value;
    }

    /**
     * Pobiera wartość właściwości validFrom.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getValidFrom() {
        return validFrom;
    }

    /**
     * Ustawia wartość właściwości validFrom.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setValidFrom(XMLGregorianCalendar value) {
        this.validFrom = value;
    }

    /**
     * Pobiera wartość właściwości validTo.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getValidTo() {
        return validTo;
    }

    /**
     * Ustawia wartość właściwości validTo.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setValidTo(XMLGregorianCalendar value) {
        this.validTo = value;
    }

    /**
     * Pobiera wartość właściwości base64Binary.
     *
     * @return possible object is
     * byte[]
     */
    public byte[] getBase64Binary() {
        return base64Binary;
    }

    /**
     * Ustawia wartość właściwości base64Binary.
     *
     * @param value allowed object is
     *              byte[]
     */
    public void setBase64Binary(byte[] value) {
        this.base64Binary = value;
    }

    /**
     * Pobiera wartość właściwości certificateType.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCertificateType() {
        return certificateType;
    }

    /**
     * Ustawia wartość właściwości certificateType.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCertificateType(String value) {
        this.certificateType = value;
    }

}
