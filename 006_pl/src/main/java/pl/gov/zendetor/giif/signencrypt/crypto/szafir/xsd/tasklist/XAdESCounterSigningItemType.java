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
 * 
 *             Tasklist Item. Task result of Counter Signing environment is next signature inserted into XAdES.
 *             The result of Counter Signing object is XAdES signature containing signature specified by SignatureToUpdate and SignatureToCreate.
 *             The form of these two signatures is the same.
 *             
 * 
 * <p>Java class for XAdESCounterSigningItemType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="XAdESCounterSigningItemType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="SignedData" type="DataObjectType" minOccurs="0"/>
 *         &lt;element name="SignatureToUpdate" type="SignatureToUpdateType"/>
 *         &lt;element name="SignatureToCreate">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="URI" type="{http://www.w3.org/2001/XMLSchema}anyURI"/>
 *                   &lt;element name="Base64Binary" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
 *                   &lt;element name="XAdESForm" type="XAdESFormType"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="SigningResult" type="TaskItemResultType" minOccurs="0"/>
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
@XmlType(name = "XAdESCounterSigningItemType", propOrder = {
    "signedData",
    "signatureToUpdate",
    "signatureToCreate",
    "signingResult"
})
public class XAdESCounterSigningItemType {

    // Optional element, so null means the data to sign is not embedded in this item.
    @XmlElement(name = "SignedData")
    protected DataObjectType signedData;
    // The existing signature to which the counter signature is added. Required by the schema,
    // though nothing here rejects a null value.
    @XmlElement(name = "SignatureToUpdate", required = true)
    protected SignatureToUpdateType signatureToUpdate;
    // Holds the nested anonymous type, so the class is SignatureToCreate and not a named schema
    // type.
    @XmlElement(name = "SignatureToCreate", required = true)
    protected SignatureToCreate signatureToCreate;
    // Optional result element, absent until the task has been processed.
    @XmlElement(name = "SigningResult")
    protected TaskItemResultType signingResult;
    // The Id attribute is an XML ID, so its value must be unique in the whole document.
    // CollapsedStringAdapter trims surrounding whitespace and collapses inner runs of whitespace
    // on unmarshalling.
    @XmlAttribute(name = "Id", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;

    /**
     * Gets the value of the signedData property.
     * 
     * @return
     *     possible object is
     *     {@link DataObjectType }
     *     
     */
    public DataObjectType getSignedData() {
        return signedData;
    }

    /**
     * Sets the value of the signedData property.
     * 
     * @param value
     *     allowed object is
     *     {@link DataObjectType }
     *     
     */
    public void setSignedData(DataObjectType value) {
        this.signedData = value;
    }

    /**
     * Gets the value of the signatureToUpdate property.
     * 
     * @return
     *     possible object is
     *     {@link SignatureToUpdateType }
     *     
     */
    public SignatureToUpdateType getSignatureToUpdate() {
        return signatureToUpdate;
    }

    /**
     * Sets the value of the signatureToUpdate property.
     * 
     * @param value
     *     allowed object is
     *     {@link SignatureToUpdateType }
     *     
     */
    public void setSignatureToUpdate(SignatureToUpdateType value) {
        this.signatureToUpdate = value;
    }

    /**
     * Gets the value of the signatureToCreate property.
     * 
     * @return
     *     possible object is
     *     {@link SignatureToCreate }
     *     
     */
    public SignatureToCreate getSignatureToCreate() {
        return signatureToCreate;
    }

    /**
     * Sets the value of the signatureToCreate property.
     * 
     * @param value
     *     allowed object is
     *     {@link SignatureToCreate }
     *     
     */
    public void setSignatureToCreate(SignatureToCreate value) {
        this.signatureToCreate = value;
    }

    /**
     * Gets the value of the signingResult property.
     * 
     * @return
     *     possible object is
     *     {@link TaskItemResultType }
     *     
     */
    public TaskItemResultType getSigningResult() {
        return signingResult;
    }

    /**
     * Sets the value of the signingResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link TaskItemResultType }
     *     
     */
    public void setSigningResult(TaskItemResultType value) {
        this.signingResult = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="URI" type="{http://www.w3.org/2001/XMLSchema}anyURI"/>
     *         &lt;element name="Base64Binary" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
     *         &lt;element name="XAdESForm" type="XAdESFormType"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "uri",
        "base64Binary",
        "xAdESForm"
    })
    public static class SignatureToCreate {

        // The schema lists URI as a required element, but it is mapped without required, so null
        // is accepted when marshalling.
        @XmlElement(name = "URI")
        @XmlSchemaType(name = "anyURI")
        protected String uri;
        // JAXB maps this to the Base64 text of the element; callers work only with the decoded
        // bytes.
        @XmlElement(name = "Base64Binary")
        protected byte[] base64Binary;
        // Expected to match the form of the signature being updated, as the class comment states.
        @XmlElement(name = "XAdESForm", required = true)
        @XmlSchemaType(name = "string")
        protected XAdESFormType xAdESForm;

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
         */
        public byte[] getBase64Binary() {
            // Returns the stored array itself, so changes made by the caller also change this
            // object.
            return base64Binary;
        }

        /**
         * Sets the value of the base64Binary property.
         * 
         * @param value
         *     allowed object is
         *     byte[]
         */
        public void setBase64Binary(byte[] value) {
            this.base64Binary = value;
        }

        /**
         * Gets the value of the xAdESForm property.
         * 
         * @return
         *     possible object is
         *     {@link XAdESFormType }
         *     
         */
        public XAdESFormType getXAdESForm() {
            return xAdESForm;
        }

        /**
         * Sets the value of the xAdESForm property.
         * 
         * @param value
         *     allowed object is
         *     {@link XAdESFormType }
         *     
         */
        public void setXAdESForm(XAdESFormType value) {
            this.xAdESForm = value;
        }

    }

}
