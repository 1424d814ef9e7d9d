package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Klasa Java dla LogParamsType complex type.</p>
 *
 * <p>Poniższy fragment schematu określa, jakie wartości oczekiwane znajdują się w tej klasie.</p>
 *
 * <pre>
 * &lt;complexType name="LogParamsType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{}Param" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="logURI" use="required" type="{http://www.w3.org/2001/XMLSchema}anyURI" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LogParamsType", propOrder = {
        "param"
})
public class LogParamsType {

    @XmlElement(name = "Param")
    protected List<NameValuePair> param;
    // Marked required, but nothing here checks it; a null logURI is only caught if the marshaller
    // or schema validation enforces it.
    @XmlAttribute(name = "logURI", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String logURI;

    /**
     * Gets the value of the param property.
     * <p>
     * <p>
     * To jest accessor dla rzeczywistej listy właściwości. Z powodu intencjonalnej kolekcji, pobrać nie można zestawu zmian do istniejących wartości. Na ten przykład, aby dodać zmiany należy użyć następującego wzorca:
     * <pre>
     *    getParam().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Poniższe obiekty pokazują rodzaje właściwości są dopuszczalne z metody.
     * <p>
     * {@link NameValuePair }
     *
     *
     * &lt;element ref="{}Param" maxOccurs="unbounded" minOccurs="0"/&gt;
     *
     *
     */
    public List<NameValuePair> getParam() {
        // The list is created on first access and never replaced, so callers add items through the
        // returned live list; there is no setter, and an absent Param element leaves the field
        // null until this call.
        if (param == null) {
            param = new ArrayList<NameValuePair>();
        }
        // Returns the same list instance each time, so changes made through it are what gets
        // marshalled.
        return this.param;
    }

    /**
     * Gets the value of the logURI property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getLogURI() {
        return logURI;
    }

    /**
     * Sets the value of the logURI property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setLogURI(String value) {
        this.logURI = value;
    }

}
