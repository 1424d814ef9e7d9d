package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * The data to be processed.
 * 
 * <p>Klasa Java dla PAdESToUpdateType complex type.</p>
 * 
 * <p>Poniższy fragment schematu określa, jakie wartości oczekiwane znajdują się w tej klasie.</p>
 * 
 * <pre>
 * &lt;complexType name="PAdESToUpdateType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;choice&gt;
 *         &lt;element name="URI" type="{http://www.w3.org/2001/XMLSchema}anyURI"/&gt;
 *         &lt;element name="Base64Binary" type="{%binary%}"/&gt;
 *       &lt;/choice&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PAdESToUpdateType", propOrder = {
    "uri",
    "base64Binary"
})
public class PAdESToUpdateType {

    // URI and Base64Binary form a schema choice, so exactly one should be set; neither setter
    // clears the other, so the caller must keep only one non-null.
    @XmlElement(name = "URI")
    @XmlSchemaType(name = "anyURI")
    protected String uri;
    // JAXB encodes and decodes this array as base64 text; the getter and setter hand over the
    // array itself, not a copy.
    @XmlElement(name = "Base64Binary")
    protected byte[] base64Binary;
    
    /**
     * Gets the value of the uri property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getURI() {
        return uri;
    }

    /**
     * Sets the value of the uri property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setURI(String value) {
        this.uri = value;
    }

    /**
     * Gets the value of the base64Binary property.
     * 
     * @return
     *     possible object is
     *     byte[]
     *     
     */
    public byte[] getBase64Binary() {
        return base64Binary;
    }

    /**
     * Sets the value of the base64Binary property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     *     
     */
    public void setBase64Binary(byte[] value) {
        this.base64Binary = value;
    }
    
}
