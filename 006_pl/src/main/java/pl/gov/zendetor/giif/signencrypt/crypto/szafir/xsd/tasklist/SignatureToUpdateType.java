package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The signature to update is given either by URI or by inline bytes. The inline form also carries
 * the ID of its signature value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureToUpdateType", propOrder = {
		"uri",
		"base64Binary"
})
public class SignatureToUpdateType {

	@XmlElement(name = "URI")
	@XmlSchemaType(name = "anyURI")
	protected String uri;
	@XmlElement(name = "Base64Binary")
	protected SignatureToUpdateType.Base64Binary base64Binary;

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
	 */
	public SignatureToUpdateType.Base64Binary getBase64Binary() {
		return base64Binary;
	}

	/**
	 * Sets the value of the base64Binary property.
	 * 
	 */
	public void setBase64Binary(SignatureToUpdateType.Base64Binary value) {
		this.base64Binary = value;
	}

	// Uses @XmlValue, so the decoded bytes are the element's text content, and the attribute is
	// written alongside them.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"value"
	})
	public static class Base64Binary {

		@XmlValue
		protected byte[] value;
		// As an xs:ID, this must be unique in the document. Whitespace is collapsed when it is
		// unmarshalled.
		@XmlAttribute(name = "SignatureValueId", required = true)
		@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
		@XmlID
		@XmlSchemaType(name = "ID")
		protected String signatureValueId;

		/**
		 * Gets the value of the value property.
		 * 
		 * @return
		 *     possible object is
		 *     byte[]
		 */
		public byte[] getValue() {
			return value;
		}

		/**
		 * Sets the value of the value property.
		 * 
		 * @param value
		 *     allowed object is
		 *     byte[]
		 */
		public void setValue(byte[] value) {
			this.value = value;
		}

		/**
		 * Gets the value of the signatureValueId property.
		 * 
		 */
		public String getSignatureValueId() {
			return signatureValueId;
		}

		/**
		 * Sets the value of the signatureValueId property.
		 * 
		 */
		public void setSignatureValueId(String value) {
			this.signatureValueId = value;
		}

	}

}
