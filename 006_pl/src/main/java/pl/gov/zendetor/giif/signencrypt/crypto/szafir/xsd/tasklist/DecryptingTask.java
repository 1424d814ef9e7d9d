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
 * Java class for DecryptingTask complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DecryptingTask">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="DecryptingTaskItem" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DecryptingTask", propOrder = { "decryptingTaskItem" })
public class DecryptingTask {

    // At least one DecryptingTaskItem is required by the schema, but an empty list is not rejected
    // here.
    @XmlElement(name = "DecryptingTaskItem", required = true)
    protected List<DecryptingTask.DecryptingTaskItem> decryptingTaskItem;

    /**
     * Gets the value of the decryptingTaskItem property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be
     * present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the decryptingTaskItem property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getDecryptingTaskItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link DecryptingTask.DecryptingTaskItem }
     * 
     * 
     */
    public List<DecryptingTask.DecryptingTaskItem> getDecryptingTaskItem() {
        // The list is created on first use and the same live list is returned after that.
        if (decryptingTaskItem == null) {
            decryptingTaskItem = new ArrayList<DecryptingTask.DecryptingTaskItem>();
        }
        return this.decryptingTaskItem;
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
     *         &lt;element name="DecryptedData">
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
    @XmlType(name = "", propOrder = { "encryptedData", "decryptedData" })
    public static class DecryptingTaskItem {

        // EncryptedData and DecryptedData are both required elements. Each holds an optional URI
        // and optional inline bytes, so either can be empty.
        @XmlElement(name = "EncryptedData", required = true)
        protected DecryptingTask.DecryptingTaskItem.EncryptedData encryptedData;
        @XmlElement(name = "DecryptedData", required = true)
        protected DecryptingTask.DecryptingTaskItem.DecryptedData decryptedData;
        // Id is an XML ID and must be unique within the whole document, across every kind of task
        // item. CollapsedStringAdapter trims and collapses whitespace when reading, so " a  b " is
        // read as "a b".
        @XmlAttribute(name = "Id", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlID
        @XmlSchemaType(name = "ID")
        protected String id;

        /**
         * Gets the value of the encryptedData property.
         * 
         * @return possible object is {@link DecryptingTask.DecryptingTaskItem.EncryptedData }
         * 
         */
        public DecryptingTask.DecryptingTaskItem.EncryptedData getEncryptedData() {
            return encryptedData;
        }

        /**
         * Sets the value of the encryptedData property.
         * 
         * @param value
         *            allowed object is {@link DecryptingTask.DecryptingTaskItem.EncryptedData }
         * 
         */
        public void setEncryptedData(DecryptingTask.DecryptingTaskItem.EncryptedData value) {
            this.encryptedData = value;
        }

        /**
         * Gets the value of the decryptedData property.
         * 
         * @return possible object is {@link DecryptingTask.DecryptingTaskItem.DecryptedData }
         * 
         */
        public DecryptingTask.DecryptingTaskItem.DecryptedData getDecryptedData() {
            return decryptedData;
        }

        /**
         * Sets the value of the decryptedData property.
         * 
         * @param value
         *            allowed object is {@link DecryptingTask.DecryptingTaskItem.DecryptedData }
         * 
         */
        public void setDecryptedData(DecryptingTask.DecryptingTaskItem.DecryptedData value) {
            this.decryptedData = value;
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
        public static class DecryptedData {

            // This is where the decrypted output goes, either as a URI or as inline bytes.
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

            // This is the encrypted input, given by URI or inline. The schema does not require
            // either one.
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

}
