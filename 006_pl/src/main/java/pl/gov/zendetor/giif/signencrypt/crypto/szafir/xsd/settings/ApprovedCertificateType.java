package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Klasa Java dla ApprovedCertificateType complex type.
 *
 * <p>Poniższy fragment schematu określa, jakiej zawartości oczekuje ten typ.
 *
 * <pre>
 * &lt;complexType name="ApprovedCertificateType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;choice>
 *           &lt;element name="AnyCertificate" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *           &lt;element name="AnyQualifiedCertificate" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *           &lt;element name="AnyNonQualifiedCertificate" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *           &lt;element name="OneCertificate" type="{}OneCertificateType"/>
 *         &lt;/choice>
 *       &lt;/sequence>
 *       &lt;attribute name="Hardware" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ApprovedCertificateType", propOrder = {
        "anyCertificate",
        "anyQualifiedCertificate",
        "anyNonQualifiedCertificate",
        "oneCertificate"
})
@XmlSeeAlso({
        // This annotation registers the subclass so that JAXB can bind it when it appears in place
        // of this type.
        TimeStampingType.TimeStampingCertificate.class
})
public class ApprovedCertificateType {

    @XmlElement(name = "AnyCertificate")
    protected String anyCertificate;
    @XmlElement(name = "AnyQualifiedCertificate")
    protected String anyQualifiedCertificate;
    @XmlElement(name = "AnyNonQualifiedCertificate")
    protected String anyNonQualifiedCertificate;
    @XmlElement(name = "OneCertificate")
    protected OneCertificateType oneCertificate;
    // The Boolean wrapper is null when the attribute is absent. The accessor is named isHardware
    // and can return null, so unboxing it needs a null check.
    @XmlAttribute(name = "Hardware")
    protected Boolean hardware;

    /**
     * Pobiera wartość właściwości anyCertificate.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnyCertificate() {
        return anyCertificate;
    }

    /**
     * Ustawia wartość właściwości anyCertificate.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnyCertificate(String value) {
        this.anyCertificate = value;
    }

    /**
     * Pobiera wartość właściwości anyQualifiedCertificate.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnyQualifiedCertificate() {
        return anyQualifiedCertificate;
    }

    /**
     * Ustawia wartość właściwości anyQualifiedCertificate.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnyQualifiedCertificate(String value) {
        this.anyQualifiedCertificate = value;
    }

    /**
     * Pobiera wartość właściwości anyNonQualifiedCertificate.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAnyNonQualifiedCertificate() {
        return anyNonQualifiedCertificate;
    }

    /**
     * Ustawia wartość właściwości anyNonQualifiedCertificate.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAnyNonQualifiedCertificate(String value) {
        this.anyNonQualifiedCertificate = value;
    }

    /**
     * Pobiera wartość właściwości oneCertificate.
     *
     * @return possible object is
     * {@link OneCertificateType }
     */
    public OneCertificateType getOneCertificate() {
        return oneCertificate;
    }

    /**
     * Ustawia wartość właściwości oneCertificate.
     *
     * @param value allowed object is
     *              {@link OneCertificateType }
     */
    public void setOneCertificate(OneCertificateType value) {
        this.oneCertificate = value;
    }

    /**
     * Pobiera wartość właściwości hardware.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isHardware() {
        // This returns null when the Hardware attribute is missing, so unboxing it directly can
        // throw NullPointerException.
        return hardware;
    }

    /**
     * Ustawia wartość właściwości hardware.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setHardware(Boolean value) {
        this.hardware = value;
    }

    /**
     * The kind of certificate chosen, as the certificate loaders switch on it: 1 any qualified
     * certificate, 2 any non-qualified one, 3 the one certificate named, 0 any certificate.
     */
    public int getType() {
        if (oneCertificate != null)
            return 3;
        if (anyQualifiedCertificate != null)
            return 1;
        if (anyNonQualifiedCertificate != null)
            return 2;
        return 0;
    }
}
