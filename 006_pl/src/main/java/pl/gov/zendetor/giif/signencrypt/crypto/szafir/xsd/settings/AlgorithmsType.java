package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Klasa Java dla AlgorithmsType complex type.
 *
 * <p>Poniższy fragment schematu określa, jakiej zawartości oczekuje ten typ.
 *
 * <pre>
 * &lt;complexType name="AlgorithmsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="CanonicalizationAlgorithm" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="DigestAlgorithm" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AlgorithmsType", propOrder = {
        "canonicalizationAlgorithm",
        "digestAlgorithm"
})
public class AlgorithmsType {

    // Both algorithm elements are optional. A null value means the element is absent.
    @XmlElement(name = "CanonicalizationAlgorithm")
    protected String canonicalizationAlgorithm;
    // The digest algorithm is stored as a free-form string, and no value checks are made here.
    @XmlElement(name = "DigestAlgorithm")
    protected String digestAlgorithm;

    /**
     * Pobiera wartość właściwości canonicalizationAlgorithm.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCanonicalizationAlgorithm() {
        return canonicalizationAlgorithm;
    }

    /**
     * Ustawia wartość właściwości canonicalizationAlgorithm.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCanonicalizationAlgorithm(String value) {
        this.canonicalizationAlgorithm = value;
    }

    /**
     * Pobiera wartość właściwości digestAlgorithm.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /**
     * Ustawia wartość właściwości digestAlgorithm.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDigestAlgorithm(String value) {
        this.digestAlgorithm = value;
    }

}
