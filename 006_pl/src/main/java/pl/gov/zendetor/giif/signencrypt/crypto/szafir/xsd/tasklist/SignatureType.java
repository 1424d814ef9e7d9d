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
 * Describes one signature for verification. Only Format, VerificationProperties, Id and URI are
 * required, and every other element may be null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureType", propOrder = {
		"format",
		"attachmentMap",
		"attachments",
		"signedData",
		"timeStampList",
		"verificationProperties",
		"signatureToCreate",
		"verificationResult",
		"signedDataExport"
})
public class SignatureType {

	// This is free text, not an enum, so format values are not checked during unmarshalling.
	@XmlElement(name = "Format", required = true)
	protected String format;
	@XmlElement(name = "AttachmentMap")
	protected AttachmentMap attachmentMap;
	@XmlElement(name = "Attachments")
	protected Attachments attachments;
	@XmlElement(name = "SignedData")
	protected DataObjectType signedData;
	@XmlElement(name = "TimeStampList")
	protected TimeStampListType timeStampList;
	@XmlElement(name = "VerificationProperties", required = true)
	protected VerificationPropertiesType verificationProperties;
	@XmlElement(name = "SignatureToCreate")
	protected SignatureType.SignatureToCreate signatureToCreate;
	// This is null until verification has produced a result.
	@XmlElement(name = "VerificationResult")
	protected TaskItemResultType verificationResult;
	@XmlElement(name = "SignedDataExport")
	protected SignatureType.SignedDataExport signedDataExport;
	// The Id must be unique in the document as an xs:ID, and it is whitespace-collapsed on read.
	@XmlAttribute(name = "Id", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlID
	@XmlSchemaType(name = "ID")
	protected String id;
	// This is an attribute typed as anySimpleType, not anyURI, so no URI syntax is implied. It is
	// separate from the URI elements in the nested types.
	@XmlAttribute(name = "URI", required = true)
	@XmlSchemaType(name = "anySimpleType")
	protected String uri;

	/**
	 * Gets the value of the format property.
	 * 
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * Sets the value of the format property.
	 * 
	 */
	public void setFormat(String value) {
		this.format = value;
	}

	/**
	 * Gets the value of the attachmentMap property.
	 * 
	 */
	public AttachmentMap getAttachmentMap() {
		return attachmentMap;
	}

	/**
	 * Sets the value of the attachmentMap property.
	 * 
	 */
	public void setAttachmentMap(AttachmentMap value) {
		this.attachmentMap = value;
	}

	/**
	 * Gets the value of the attachments property.
	 * 
	 */
	public Attachments getAttachments() {
		return attachments;
	}

	/**
	 * Sets the value of the attachments property.
	 * 
	 */
	public void setAttachments(Attachments value) {
		this.attachments = value;
	}

	/**
	 * Gets the value of the signedData property.
	 * 
	 */
	public DataObjectType getSignedData() {
		return signedData;
	}

	/**
	 * Sets the value of the signedData property.
	 * 
	 */
	public void setSignedData(DataObjectType value) {
		this.signedData = value;
	}

	/**
	 * Gets the value of the timeStampList property.
	 * 
	 */
	public TimeStampListType getTimeStampList() {
		return timeStampList;
	}

	/**
	 * Sets the value of the timeStampList property.
	 * 
	 */
	public void setTimeStampList(TimeStampListType value) {
		this.timeStampList = value;
	}

	/**
	 * Gets the value of the verificationProperties property.
	 * 
	 */
	public VerificationPropertiesType getVerificationProperties() {
		return verificationProperties;
	}

	/**
	 * Sets the value of the verificationProperties property.
	 * 
	 */
	public void setVerificationProperties(VerificationPropertiesType value) {
		this.verificationProperties = value;
	}

	/**
	 * Gets the value of the signatureToCreate property.
	 * 
	 */
	public SignatureType.SignatureToCreate getSignatureToCreate() {
		return signatureToCreate;
	}

	/**
	 * Sets the value of the signatureToCreate property.
	 * 
	 */
	public void setSignatureToCreate(SignatureType.SignatureToCreate value) {
		this.signatureToCreate = value;
	}

	/**
	 * Gets the value of the verificationResult property.
	 * 
	 */
	public TaskItemResultType getVerificationResult() {
		return verificationResult;
	}

	/**
	 * Sets the value of the verificationResult property.
	 * 
	 */
	public void setVerificationResult(TaskItemResultType value) {
		this.verificationResult = value;
	}

	/**
	 * Gets the value of the signedDataExport property.
	 * 
	 */
	public SignatureType.SignedDataExport getSignedDataExport() {
		return signedDataExport;
	}

	/**
	 * Sets the value of the signedDataExport property.
	 * 
	 */
	public void setSignedDataExport(SignatureType.SignedDataExport value) {
		this.signedDataExport = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the uri property.
	 * 
	 */
	public String getURI() {
		return uri;
	}

	/**
	 * Sets the value of the uri property.
	 * 
	 */
	public void setURI(String value) {
		this.uri = value;
	}

	// Gives the location of the signature output, either as a URI or as inline decoded bytes.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"uri",
			"base64Binary"
	})
	public static class SignatureToCreate {

		@XmlElement(name = "URI")
		@XmlSchemaType(name = "anyURI")
		protected String uri;
		@XmlElement(name = "Base64Binary")
		protected byte[] base64Binary;

		/**
		 * Gets the value of the uri property.
		 * 
		 */
		public String getURI() {
			return uri;
		}

		/**
		 * Sets the value of the uri property.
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

	}

	// Gives the location of the exported signed data, with the same URI or inline-bytes pair.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"uri",
			"base64Binary"
	})
	public static class SignedDataExport {

		@XmlElement(name = "URI")
		@XmlSchemaType(name = "anyURI")
		protected String uri;
		@XmlElement(name = "Base64Binary")
		protected byte[] base64Binary;

		/**
		 * Gets the value of the uri property.
		 * 
		 */
		public String getURI() {
			return uri;
		}

		/**
		 * Sets the value of the uri property.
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

	}

}
