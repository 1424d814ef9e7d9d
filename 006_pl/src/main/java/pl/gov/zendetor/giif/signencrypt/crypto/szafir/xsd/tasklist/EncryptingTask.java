package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import java.util.ArrayList;
import java.util.List;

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
 * Java class for EncryptingTask complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="EncryptingTask">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="EncryptingTaskItem" maxOccurs="unbounded"/>
 *         &lt;element ref="RecipientList"/>
 *         &lt;element name="EncryptingProperties" type="EncryptingProperties" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EncryptingTask", propOrder = { "encryptingTaskItem", "recipientList", "encryptingProperties" })
public class EncryptingTask {

    // propOrder fixes the output order as items, then RecipientList, then EncryptingProperties,
    // matching the schema sequence.
    @XmlElement(name = "EncryptingTaskItem", required = true)
    protected List<EncryptingTask.EncryptingTaskItem> encryptingTaskItem;
    // RecipientList is required but may be left null. Nothing here checks that it is present.
    @XmlElement(name = "RecipientList", required = true)
    protected EncryptingTask.RecipientList recipientList;
    // EncryptingProperties is optional. When it is null the element is left out of the XML.
    @XmlElement(name = "EncryptingProperties")
    protected EncryptingProperties encryptingProperties;

    /**
     * Gets the value of the encryptingTaskItem property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be
     * present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the encryptingTaskItem property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getEncryptingTaskItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link EncryptingTask.EncryptingTaskItem }
     * 
     * 
     */
    public List<EncryptingTask.EncryptingTaskItem> getEncryptingTaskItem() {
        // The list is created on first access, so the getter never returns null.
        if (encryptingTaskItem == null) {
            encryptingTaskItem = new ArrayList<EncryptingTask.EncryptingTaskItem>();
        }
        return this.encryptingTaskItem;
    }

    /**
     * Gets the value of the recipientList property.
     * 
     * @return possible object is {@link EncryptingTask.RecipientList }
     * 
     */
    public EncryptingTask.RecipientList getRecipientList() {
        return recipientList;
    }

    /**
     * Sets the value of the recipientList property.
     * 
     * @param value
     *            allowed object is {@link EncryptingTask.RecipientList }
     * 
     */
    public void setRecipientList(EncryptingTask.RecipientList value) {
        this.recipientList = value;
    }

    /**
     * Gets the value of the encryptingProperties property.
     * 
     * @return possible object is {@link EncryptingProperties }
     * 
     */
    public EncryptingProperties getEncryptingProperties() {
        return encryptingProperties;
    }

    /**
     * Sets the value of the encryptingProperties property.
     * 
     * @param value
     *            allowed object is {@link EncryptingProperties }
     * 
     */
    public void setEncryptingProperties(EncryptingProperties value) {
        this.encryptingProperties = value;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="DataToEncrypt">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;sequence>
     *                   &lt;element name="URI" type="{http://www.w3.org/2001/XMLSchema}anyURI" minOccurs="0"/>
     *                   &lt;element name="Base64Binary" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
     *                 &lt;/sequence>
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="EncryptedData">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;sequence>
     *                   &lt;element name="URI" type="{http://www.w3.org/2001/XMLSchema}anyURI" minOccurs="0"/>
     *                   &lt;element name="Base64Binary" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
     *                 &lt;/sequence>
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="Result" type="StringCodeType" minOccurs="0"/>
     *         &lt;element name="Description" type="StringCodeType" minOccurs="0"/>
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
    @XmlType(name = "", propOrder = { "dataToEncrypt", "encryptedData", "result", "description" })
    public static class EncryptingTaskItem {

        // DataToEncrypt and EncryptedData are required elements, though each may hold neither a
        // URI nor bytes.
        @XmlElement(name = "DataToEncrypt", required = true)
        protected EncryptingTask.EncryptingTaskItem.DataToEncrypt dataToEncrypt;
        @XmlElement(name = "EncryptedData", required = true)
        protected EncryptingTask.EncryptingTaskItem.EncryptedData encryptedData;
        // Result and Description are optional StringCodeType elements. When they are null they are
        // left out.
        @XmlElement(name = "Result")
        protected StringCodeType result;
        @XmlElement(name = "Description")
        protected StringCodeType description;
        // This is an XML ID, unique across the document. Whitespace is collapsed on unmarshal.
        @XmlAttribute(name = "Id", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlID
        @XmlSchemaType(name = "ID")
        protected String id;

        /**
         * Gets the value of the dataToEncrypt property.
         * 
         * @return possible object is {@link EncryptingTask.EncryptingTaskItem.DataToEncrypt }
         * 
         */
        public EncryptingTask.EncryptingTaskItem.DataToEncrypt getDataToEncrypt() {
            return dataToEncrypt;
        }

        /**
         * Sets the value of the dataToEncrypt property.
         * 
         * @param value
         *            allowed object is {@link EncryptingTask.EncryptingTaskItem.DataToEncrypt }
         * 
         */
        public void setDataToEncrypt(EncryptingTask.EncryptingTaskItem.DataToEncrypt value) {
            this.dataToEncrypt = value;
        }

        /**
         * Gets the value of the encryptedData property.
         * 
         * @return possible object is {@link EncryptingTask.EncryptingTaskItem.EncryptedData }
         * 
         */
        public EncryptingTask.EncryptingTaskItem.EncryptedData getEncryptedData() {
            return encryptedData;
        }

        /**
         * Sets the value of the encryptedData property.
         * 
         * @param value
         *            allowed object is {@link EncryptingTask.EncryptingTaskItem.EncryptedData }
         * 
         */
        public void setEncryptedData(EncryptingTask.EncryptingTaskItem.EncryptedData value) {
            this.encryptedData = value;
        }

        /**
         * Gets the value of the result property.
         * 
         * @return possible object is {@link StringCodeType }
         * 
         */
        public StringCodeType getResult() {
            return result;
        }

        /**
         * Sets the value of the result property.
         * 
         * @param value
         *            allowed object is {@link StringCodeType }
         * 
         */
        public void setResult(StringCodeType value) {
            this.result = value;
        }

        /**
         * Gets the value of the description property.
         * 
         * @return possible object is {@link StringCodeType }
         * 
         */
        public StringCodeType getDescription() {
            return description;
        }

        /**
         * Sets the value of the description property.
         * 
         * @param value
         *            allowed object is {@link StringCodeType }
         * 
         */
        public void setDescription(StringCodeType value) {
            this.description = value;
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

        /**
         * <p>
         * Java class for anonymous complex type.
         * 
         * <p>
         * The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="URI" type="{http://www.w3.org/2001/XMLSchema}anyURI" minOccurs="0"/>
         *         &lt;element name="Base64Binary" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "uri", "base64Binary" })
        public static class DataToEncrypt {

            // The input is given either by URI or as inline bytes. Both fields are optional.
            @XmlElement(name = "URI")
            @XmlSchemaType(name = "anyURI")
            protected String uri;
            // The bytes are base64 in the XML. The array reference is stored without copying.
            @XmlElement(name = "Base64Binary")
            protected byte[] base64Binary;

            /**
             * Gets the value of the uri property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getURI() {
                return uri;
            }

            /**
             * Sets the value of the uri property.
             * 
             * @param value
             *            allowed object is {@link String }
             * 
             */
            public void setURI(String value) {
                this.uri = value;
            }

            /**
             * Gets the value of the base64Binary property.
             * 
             * @return possible object is byte[]
             */
            public byte[] getBase64Binary() {
                return base64Binary;
            }

            /**
             * Sets the value of the base64Binary property.
             * 
             * @param value
             *            allowed object is byte[]
             */
            public void setBase64Binary(byte[] value) {
                this.base64Binary = value;
            }

        }

        /**
         * <p>
         * Java class for anonymous complex type.
         * 
         * <p>
         * The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="URI" type="{http://www.w3.org/2001/XMLSchema}anyURI" minOccurs="0"/>
         *         &lt;element name="Base64Binary" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "uri", "base64Binary" })
        public static class EncryptedData {

            // This is where the encrypted result goes, either as a URI or as inline bytes.
            @XmlElement(name = "URI")
            @XmlSchemaType(name = "anyURI")
            protected String uri;
            // The bytes are base64 in the XML. Only a reference is stored.
            @XmlElement(name = "Base64Binary")
            protected byte[] base64Binary;

            /**
             * Gets the value of the uri property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getURI() {
                return uri;
            }

            /**
             * Sets the value of the uri property.
             * 
             * @param value
             *            allowed object is {@link String }
             * 
             */
            public void setURI(String value) {
                this.uri = value;
            }

            /**
             * Gets the value of the base64Binary property.
             * 
             * @return possible object is byte[]
             */
            public byte[] getBase64Binary() {
                return base64Binary;
            }

            /**
             * Sets the value of the base64Binary property.
             * 
             * @param value
             *            allowed object is byte[]
             */
            public void setBase64Binary(byte[] value) {
                this.base64Binary = value;
            }

        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="RecipientCertificate" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "recipientCertificate" })
    public static class RecipientList {

        // The schema requires at least one RecipientCertificate. An empty list is not rejected
        // here.
        @XmlElement(name = "RecipientCertificate", required = true)
        protected List<EncryptingTask.RecipientList.RecipientCertificate> recipientCertificate;

        /**
         * Gets the value of the recipientCertificate property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be
         * present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the recipientCertificate property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getRecipientCertificate().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list {@link EncryptingTask.RecipientList.RecipientCertificate }
         * 
         * 
         */
        public List<EncryptingTask.RecipientList.RecipientCertificate> getRecipientCertificate() {
            // The list is built on first use, and the live list is returned.
            if (recipientCertificate == null) {
                recipientCertificate = new ArrayList<EncryptingTask.RecipientList.RecipientCertificate>();
            }
            return this.recipientCertificate;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         * 
         * <p>
         * The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="URI" type="{http://www.w3.org/2001/XMLSchema}anyURI" minOccurs="0"/>
         *         &lt;element name="Base64Binary" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "uri", "base64Binary" })
        public static class RecipientCertificate {

            // The certificate is given by URI or as inline bytes. Both are optional in the schema.
            @XmlElement(name = "URI")
            @XmlSchemaType(name = "anyURI")
            protected String uri;
            // The certificate bytes are base64 in the XML. Only a reference is stored.
            @XmlElement(name = "Base64Binary")
            protected byte[] base64Binary;

            /**
             * Gets the value of the uri property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getURI() {
                return uri;
            }

            /**
             * Sets the value of the uri property.
             * 
             * @param value
             *            allowed object is {@link String }
             * 
             */
            public void setURI(String value) {
                this.uri = value;
            }

            /**
             * Gets the value of the base64Binary property.
             * 
             * @return possible object is byte[]
             */
            public byte[] getBase64Binary() {
                return base64Binary;
            }

            /**
             * Sets the value of the base64Binary property.
             * 
             * @param value
             *            allowed object is byte[]
             */
            public void setBase64Binary(byte[] value) {
                this.base64Binary = value;
            }

        }

    }

}
