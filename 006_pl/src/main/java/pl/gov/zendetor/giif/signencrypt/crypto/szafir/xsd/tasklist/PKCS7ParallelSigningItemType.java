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
 * <p>Klasa Java dla PKCS7ParallelSigningItemType complex type.</p>
 * 
 * <p>
 * Poniższy fragment schematu określa, jakie wartości oczekiwane znajdują się w tej klasie.
 * 
 * <pre>
 * &lt;complexType name="PKCS7ParallelSigningItemType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="PKCS7ToUpdate" type="{}PKCS7ToUpdateType"/&gt;
 *         &lt;element name="DataTimeStampToAttach" minOccurs="0"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;choice&gt;
 *                     &lt;element name="URI" type="{http://www.w3.org/2001/XMLSchema}anyURI"/&gt;
 *                     &lt;element name="Base64Binary" type="{%binary%}"/&gt;
 *                   &lt;/choice&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *         &lt;element name="PKCS7ToCreate"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;choice&gt;
 *                     &lt;element name="URI" type="{http://www.w3.org/2001/XMLSchema}anyURI"/&gt;
 *                     &lt;element name="Base64Binary" type="{%binary%}"/&gt;
 *                   &lt;/choice&gt;
 *                   &lt;element name="PKCS7Form" type="{}PKCS7FormType"/&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *         &lt;element ref="{}SigningResult" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="Id" use="required" type="{http://www.w3.org/2001/XMLSchema}ID" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PKCS7ParallelSigningItemType", propOrder = { "pkcs7ToUpdate", "dataTimeStampToAttach", "pkcs7ToCreate",
		"signingResult" })
public class PKCS7ParallelSigningItemType {

	// PKCS7ToUpdate and PKCS7ToCreate are required by the schema, while DataTimeStampToAttach and
	// SigningResult may stay null.
	@XmlElement(name = "PKCS7ToUpdate", required = true)
	protected PKCS7ToUpdateType pkcs7ToUpdate;
	@XmlElement(name = "DataTimeStampToAttach")
	protected DataTimeStampToAttach dataTimeStampToAttach;
	@XmlElement(name = "PKCS7ToCreate", required = true)
	protected PKCS7ToCreate pkcs7ToCreate;
	// SigningResult comes last in propOrder, after the input elements, matching the schema
	// sequence.
	@XmlElement(name = "SigningResult")
	protected TaskItemResultType signingResult;
	// The Id is whitespace-collapsed on unmarshal and registered as an XML ID, so it must be
	// unique within the document and a valid NCName, and other elements may point to this item by
	// it.
	@XmlAttribute(name = "Id", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "ID")
	@XmlID
	protected String id;

	/**
	 * Gets the value of the pkcs7ToUpdate property.
	 * 
	 * @return possible object is
	 *         {@link PKCS7ToUpdateType }
	 *     
	 */
	public PKCS7ToUpdateType getPKCS7ToUpdate() {
		return pkcs7ToUpdate;
	}

	/**
	 * Sets the value of the pkcs7ToUpdate property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link PKCS7ToUpdateType }
	 *     
	 */
	public void setPKCS7ToUpdate(PKCS7ToUpdateType value) {
		this.pkcs7ToUpdate = value;
	}

	/**
	 * Gets the value of the dataTimeStampToAttach property.
	 * 
	 * @return possible object is
	 *         {@link PKCS7ParallelSigningItemType.DataTimeStampToAttach }
	 *     
	 */
	public DataTimeStampToAttach getDataTimeStampToAttach() {
		return dataTimeStampToAttach;
	}

	/**
	 * Sets the value of the dataTimeStampToAttach property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link PKCS7ParallelSigningItemType.DataTimeStampToAttach }
	 *     
	 */
	public void setDataTimeStampToAttach(DataTimeStampToAttach value) {
		this.dataTimeStampToAttach = value;
	}

	/**
	 * Gets the value of the pkcs7ToCreate property.
	 * 
	 * @return possible object is
	 *         {@link PKCS7ParallelSigningItemType.PKCS7ToCreate }
	 *     
	 */
	public PKCS7ToCreate getPKCS7ToCreate() {
		return pkcs7ToCreate;
	}

	/**
	 * Sets the value of the pkcs7ToCreate property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link PKCS7ParallelSigningItemType.PKCS7ToCreate }
	 *     
	 */
	public void setPKCS7ToCreate(PKCS7ToCreate value) {
		this.pkcs7ToCreate = value;
	}

	/**
	 * Gets the value of the signingResult property.
	 * 
	 * @return possible object is
	 *         {@link TaskItemResultType }
	 *     
	 */
	public TaskItemResultType getSigningResult() {
		return signingResult;
	}

	/**
	 * Sets the value of the signingResult property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link TaskItemResultType }
	 *     
	 */
	public void setSigningResult(TaskItemResultType value) {
		this.signingResult = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *     
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 *     
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * <p>Klasa Java dla anonymous complex type.</p>
	 * 
	 * <p>Poniższy fragment schematu określa, jakie wartości oczekiwane znajdują się w tej klasie.</p>
	 * 
	 * <pre>
	 * &lt;complexType&gt;
	 *   &lt;complexContent&gt;
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
	 *       &lt;sequence&gt;
	 *         &lt;choice&gt;
	 *           &lt;element name="URI" type="{http://www.w3.org/2001/XMLSchema}anyURI"/&gt;
	 *           &lt;element name="Base64Binary" type="{%binary%}"/&gt;
	 *         &lt;/choice&gt;
	 *       &lt;/sequence&gt;
	 *     &lt;/restriction&gt;
	 *   &lt;/complexContent&gt;
	 * &lt;/complexType&gt;
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"uri",
			"base64Binary"
	})
	public static class DataTimeStampToAttach {

		// Here too URI and Base64Binary are a schema choice; setting both produces XML the schema
		// rejects.
		@XmlElement(name = "URI")
		@XmlSchemaType(name = "anyURI")
		protected String uri;
		@XmlElement(name = "Base64Binary")
		protected byte[] base64Binary;

		/**
		 * Gets the value of the uri property.
		 * 
		 * @return possible object is
		 *         {@link String }
		 *     
		 */
		public String getURI() {
			return uri;
		}

		/**
		 * Sets the value of the uri property.
		 * 
		 * @param value
		 *            allowed object is
		 *            {@link String }
		 *     
		 */
		public void setURI(String value) {
			this.uri = value;
		}

		/**
		 * Gets the value of the base64Binary property.
		 * 
		 * @return possible object is
		 *         byte[]
		 *     
		 */
		public byte[] getBase64Binary() {
			return base64Binary;
		}

		/**
		 * Sets the value of the base64Binary property.
		 * 
		 * @param value
		 *            allowed object is
		 *            byte[]
		 *     
		 */
		public void setBase64Binary(byte[] value) {
			this.base64Binary = value;
		}

	}


	/**
	 * <p>Klasa Java dla anonymous complex type.</p>
	 * 
	 * <p>Poniższy fragment schematu określa, jakie wartości oczekiwane znajdują się w tej klasie.</p>
	 * 
	 * <pre>
	 * &lt;complexType&gt;
	 *   &lt;complexContent&gt;
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
	 *       &lt;sequence&gt;
	 *         &lt;choice&gt;
	 *           &lt;element name="URI" type="{http://www.w3.org/2001/XMLSchema}anyURI"/&gt;
	 *           &lt;element name="Base64Binary" type="{%binary%}"/&gt;
	 *         &lt;/choice&gt;
	 *         &lt;element name="PKCS7Form" type="{}PKCS7FormType"/&gt;
	 *       &lt;/sequence&gt;
	 *     &lt;/restriction&gt;
	 *   &lt;/complexContent&gt;
	 * &lt;/complexType&gt;
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"uri",
			"base64Binary",
			"pkcs7Form"
	})
	public static class PKCS7ToCreate {

		// URI and Base64Binary are alternatives, but PKCS7Form is required alongside whichever one
		// is used.
		@XmlElement(name = "URI")
		@XmlSchemaType(name = "anyURI")
		protected String uri;
		@XmlElement(name = "Base64Binary")
		protected byte[] base64Binary;
		// Bound through PKCS7FormType, so unmarshalling accepts only the listed form strings.
		@XmlElement(name = "PKCS7Form", required = true)
		@XmlSchemaType(name = "string")
		protected PKCS7FormType pkcs7Form;

		/**
		 * Gets the value of the uri property.
		 * 
		 * @return possible object is
		 *         {@link String }
		 *     
		 */
		public String getURI() {
			return uri;
		}

		/**
		 * Sets the value of the uri property.
		 * 
		 * @param value
		 *            allowed object is
		 *            {@link String }
		 */
		public void setURI(String value) {
			this.uri = value;
		}

		/**
		 * Gets the value of the base64Binary property.
		 * 
		 * @return possible object is
		 *         byte[]
		 */
		public byte[] getBase64Binary() {
			return base64Binary;
		}

		/**
		 * Sets the value of the base64Binary property.
		 * 
		 * @param value
		 *            allowed object is
		 *            byte[]
		 */
		public void setBase64Binary(byte[] value) {
			this.base64Binary = value;
		}


		/**
		 * Gets the value of the pkcs7Form property.
		 * 
		 * @return possible object is
		 *         {@link PKCS7FormType }
		 */
		public PKCS7FormType getPKCS7Form() {
			return pkcs7Form;
		}

		/**
		 * Sets the value of the pkcs7Form property.
		 * 
		 * @param value
		 *            allowed object is
		 *            {@link PKCS7FormType }
		 */
		public void setPKCS7Form(PKCS7FormType value) {
			this.pkcs7Form = value;
		}

	}

}
