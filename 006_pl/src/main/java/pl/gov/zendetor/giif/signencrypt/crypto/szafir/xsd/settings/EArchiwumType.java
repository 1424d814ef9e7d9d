package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Klasa Java dla EArchiwumType complex type.
 *
 * <p>Poniższy fragment schematu określa, jakiej zawartości oczekuje ten typ.
 *
 * <pre>
 * &lt;complexType name="EArchiwumType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="EArchiwumCertificate" type="{}ApprovedCertificateType"/>
 *         &lt;element name="Host" type="{http://www.w3.org/2001/XMLSchema}anyURI"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EArchiwumType", propOrder = {
        "eArchiwumCertificate",
        "host"
})
public class EArchiwumType {

    // Both elements are required by the schema, but nulls are not rejected here. A missing value
    // is simply left out when marshalling.
    @XmlElement(name = "EArchiwumCertificate", required = true)
    protected ApprovedCertificateType eArchiwumCertificate;
    // The host is kept as a plain string typed anyURI. Its format is not checked here.
    @XmlElement(name = "Host", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String host;

    /**
     * Pobiera wartość właściwości eArchiwumCertificate.
     *
     * @return possible object is
     * {@link ApprovedCertificateType }
     */
    public ApprovedCertificateType getEArchiwumCertificate() {
        return eArchiwumCertificate;
    }

    /**
     * Ustawia wartość właściwości eArchiwumCertificate.
     *
     * @param value allowed object is
     *              {@link ApprovedCertificateType }
     */
    public void setEArchiwumCertificate(ApprovedCertificateType value) {
        this.eArchiwumCertificate = value;
    }

    /**
     * Pobiera wartość właściwości host.
     *
     * @return possible object is
     * {@link String }
     */
    public String getHost() {
        return host;
    }

    /**
     * Ustawia wartość właściwości host.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setHost(String value) {
        this.host = value;
    }

}
