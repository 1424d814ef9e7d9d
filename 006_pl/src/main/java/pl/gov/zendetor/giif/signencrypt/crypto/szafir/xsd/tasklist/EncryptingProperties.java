package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for EncryptingProperties complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="EncryptingProperties">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="EncryptingAlgorithm" type="encryptingAlgorithm"/>
 *         &lt;element name="Compression" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EncryptingProperties", propOrder = { "encryptingAlgorithm", "compression" })
public class EncryptingProperties {

    // This is a plain String, although the schema names an encryptingAlgorithm type, so any value
    // is accepted here.
    @XmlElement(name = "EncryptingAlgorithm", required = true)
    protected String encryptingAlgorithm;
    // This is a primitive boolean. A missing Compression element reads as false, and false is
    // always written on output.
    @XmlElement(name = "Compression")
    protected boolean compression;

    /**
     * Gets the value of the encryptingAlgorithm property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getEncryptingAlgorithm() {
        return encryptingAlgorithm;
    }

    /**
     * Sets the value of the encryptingAlgorithm property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setEncryptingAlgorithm(String value) {
        this.encryptingAlgorithm = value;
    }

    /**
     * Gets the value of the compression property.
     * 
     */
    public boolean isCompression() {
        return compression;
    }

    /**
     * Sets the value of the compression property.
     * 
     */
    public void setCompression(boolean value) {
        this.compression = value;
    }

}
