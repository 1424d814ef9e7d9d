package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Klasa Java dla CryptoProviderType complex type.
 *
 * <p>Poniższy fragment schematu określa, jakiej zawartości oczekuje ten typ.
 *
 * <pre>
 * &lt;complexType name="CryptoProviderType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CryptoProviderType")
@XmlSeeAlso({
        // This registers both concrete providers so that JAXB can instantiate them. The abstract
        // base itself is never created.
        HardwareProviderType.class,
        SoftwareProviderType.class
})
public abstract class CryptoProviderType {


}
