package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for EArchiwumTaskItem complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="EArchiwumTaskItem">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="SignedData" type="EArchiwumDataType"/>
 *         &lt;element name="Signature" type="EArchiwumDataType"/>
 *         &lt;element name="MetaData" type="EArchiwumMetaDataType" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="Id" use="required" type="{http://www.w3.org/2001/XMLSchema}ID" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EArchiwumTaskItem", propOrder = { "signedData", "signature", "metaData" })
public class EArchiwumTaskItem {

    // SignedData and Signature are required. MetaData may be absent and then stays null.
    @XmlElement(name = "SignedData", required = true)
    protected EArchiwumDataType signedData;
    @XmlElement(name = "Signature", required = true)
    protected EArchiwumDataType signature;
    @XmlElement(name = "MetaData")
    protected EArchiwumMetaDataType metaData;
    // This is an XML ID, unique across the document. Whitespace is collapsed on unmarshal.
    @XmlAttribute(name = "Id", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;

    /**
     * Gets the value of the signedData property.
     * 
     * @return possible object is {@link EArchiwumDataType }
     * 
     */
    public EArchiwumDataType getSignedData() {
        return signedData;
    }

    /**
     * Sets the value of the signedData property.
     * 
     * @param value
     *            allowed object is {@link EArchiwumDataType }
     * 
     */
    public void setSignedData(EArchiwumDataType value) {
        this.signedData = value;
    }

    /**
     * Gets the value of the signature property.
     * 
     * @return possible object is {@link EArchiwumDataType }
     * 
     */
    public EArchiwumDataType getSignature() {
        return signature;
    }

    /**
     * Sets the value of the signature property.
     * 
     * @param value
     *            allowed object is {@link EArchiwumDataType }
     * 
     */
    public void setSignature(EArchiwumDataType value) {
        this.signature = value;
    }

    /**
     * Gets the value of the metaData property.
     * 
     * @return possible object is {@link EArchiwumMetaDataType }
     * 
     */
    public EArchiwumMetaDataType getMetaData() {
        return metaData;
    }

    /**
     * Sets the value of the metaData property.
     * 
     * @param value
     *            allowed object is {@link EArchiwumMetaDataType }
     * 
     */
    public void setMetaData(EArchiwumMetaDataType value) {
        this.metaData = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setId(String value) {
        this.id = value;
    }

}
