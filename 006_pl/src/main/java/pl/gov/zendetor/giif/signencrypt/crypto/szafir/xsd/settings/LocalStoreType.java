package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Klasa Java dla LocalStoreType complex type.
 *
 * <p>Poniższy fragment schematu określa, jakiej zawartości oczekuje ten typ.
 *
 * <pre>
 * &lt;complexType name="LocalStoreType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="CACertificate" type="{}CACertificateType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocalStoreType", propOrder = {
        "caCertificate"
})
public class LocalStoreType {

    // The schema requires at least one CA certificate. An empty list still marshals without error
    // and produces XML that does not satisfy the schema.
    @XmlElement(name = "CACertificate", required = true)
    protected List<CACertificateType> caCertificate;

    /**
     * Gets the value of the caCertificate property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the caCertificate property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCACertificate().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CACertificateType }
     * 
     * 
     */
    public List<CACertificateType> getCACertificate() {
        // The list is created lazily, so the getter never returns null, and additions go straight
        // into this object.
        if (caCertificate == null) {
            caCertificate = new ArrayList<>();
        }
        return this.caCertificate;
    }

}
