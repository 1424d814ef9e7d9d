package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Klasa Java dla CryptoProvidersType complex type.
 *
 * <p>Poniższy fragment schematu określa, jakiej zawartości oczekuje ten typ.
 *
 * <pre>
 * &lt;complexType name="CryptoProvidersType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;choice maxOccurs="unbounded">
 *           &lt;element name="HardwareProvider" type="{}HardwareProviderType"/>
 *           &lt;element name="SoftwareProvider" type="{}SoftwareProviderType"/>
 *         &lt;/choice>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CryptoProvidersType", propOrder = {
        "hardwareProviderOrSoftwareProvider"
})
public class CryptoProvidersType {

    // The type of each entry decides which element name is written. Hardware entries become
    // HardwareProvider and software entries become SoftwareProvider, and mixed entries keep their
    // list order.
    @XmlElements({
            @XmlElement(name = "HardwareProvider", type = HardwareProviderType.class),
            @XmlElement(name = "SoftwareProvider", type = SoftwareProviderType.class)
    })
    protected List<CryptoProviderType> hardwareProviderOrSoftwareProvider;

    /**
     * Gets the value of the hardwareProviderOrSoftwareProvider property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the hardwareProviderOrSoftwareProvider property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getHardwareProviderOrSoftwareProvider().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link HardwareProviderType }
     * {@link SoftwareProviderType }
     * 
     * 
     */
    public List<CryptoProviderType> getHardwareProviderOrSoftwareProvider() {
        // The list is created lazily, so the getter never returns null. An object that was never
        // populated marshals as no provider elements.
        if (hardwareProviderOrSoftwareProvider == null) {
            hardwareProviderOrSoftwareProvider = new ArrayList<>();
        }
        return this.hardwareProviderOrSoftwareProvider;
    }

}
