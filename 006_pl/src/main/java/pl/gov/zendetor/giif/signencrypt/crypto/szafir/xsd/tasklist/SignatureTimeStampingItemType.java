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
 * One time-stamping task. The existing signature is always referenced by URI, and the stamped
 * output is placed at SignatureToCreate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureTimeStampingItemType", propOrder = {
		"signatureToStamp",
		"signatureToCreate",
		"timeStampingResult"
})
public class SignatureTimeStampingItemType {

	@XmlElement(name = "SignatureToStamp", required = true)
	protected SignatureTimeStampingItemType.SignatureToStamp signatureToStamp;
	@XmlElement(name = "SignatureToCreate", required = true)
	protected SignatureTimeStampingItemType.SignatureToCreate signatureToCreate;
	// This is optional, and it stays null until a result has been filled in.
	@XmlElement(name = "TimeStampingResult")
	protected SignatureTimeStampingItemType.TimeStampingResult timeStampingResult;
	// This is declared as xs:ID, so the value must be unique across the whole document, and JAXB
	// can resolve IDREFs to this object. CollapsedStringAdapter trims the value and collapses
	// internal whitespace when it is read.
	@XmlAttribute(name = "Id", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlID
	@XmlSchemaType(name = "ID")
	protected String id;

	/**
	 * Gets the value of the signatureToStamp property.
	 * 
	 */
	public SignatureTimeStampingItemType.SignatureToStamp getSignatureToStamp() {
		return signatureToStamp;
	}

	/**
	 * Sets the value of the signatureToStamp property.
	 * 
	 */
	public void setSignatureToStamp(SignatureTimeStampingItemType.SignatureToStamp value) {
		this.signatureToStamp = value;
	}

	/**
	 * Gets the value of the signatureToCreate property.
	 * 
	 */
	public SignatureTimeStampingItemType.SignatureToCreate getSignatureToCreate() {
		return signatureToCreate;
	}

	/**
	 * Sets the value of the signatureToCreate property.
	 * 
	 */
	public void setSignatureToCreate(SignatureTimeStampingItemType.SignatureToCreate value) {
		this.signatureToCreate = value;
	}

	/**
	 * Gets the value of the timeStampingResult property.
	 * 
	 */
	public SignatureTimeStampingItemType.TimeStampingResult getTimeStampingResult() {
		return timeStampingResult;
	}

	/**
	 * Sets the value of the timeStampingResult property.
	 * 
	 */
	public void setTimeStampingResult(SignatureTimeStampingItemType.TimeStampingResult value) {
		this.timeStampingResult = value;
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

	// Only a URI is allowed here, with no inline bytes, so the signature to stamp must be
	// addressable.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"uri"
	})
	public static class SignatureToStamp {

		@XmlElement(name = "URI", required = true)
		@XmlSchemaType(name = "anyURI")
		protected String uri;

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

	}

	// Adds no fields of its own. It exists only so that the anonymous schema type can extend
	// TaskItemResultType.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class TimeStampingResult
			extends TaskItemResultType
	{


	}

}
