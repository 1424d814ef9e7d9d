package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder lists Java field names rather than XML element names, and it fixes the order in
 * which the children are written. Renaming a field without updating the list makes the JAXB
 * context fail to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PKCS7ToUpdateType", propOrder = {
		"pkcs7Embedding",
		"pkcs7Independent"
})
public class PKCS7ToUpdateType {

	// This element is optional, so it stays null when the XML omits it. Nothing here stops both
	// children from being set at once.
	@XmlElement(name = "PKCS7Embedding")
	protected PKCS7ToUpdateType.PKCS7Embedding pkcs7Embedding;
	@XmlElement(name = "PKCS7Independent")
	protected PKCS7ToUpdateType.PKCS7Independent pkcs7Independent;

	/**
	 * Gets the value of the pkcs7Embedding property.
	 * 
	 */
	public PKCS7ToUpdateType.PKCS7Embedding getPKCS7Embedding() {
		return pkcs7Embedding;
	}

	/**
	 * Sets the value of the pkcs7Embedding property.
	 * 
	 */
	public void setPKCS7Embedding(PKCS7ToUpdateType.PKCS7Embedding value) {
		this.pkcs7Embedding = value;
	}

	/**
	 * Gets the value of the pkcs7Independent property.
	 * 
	 */
	public PKCS7ToUpdateType.PKCS7Independent getPKCS7Independent() {
		return pkcs7Independent;
	}

	/**
	 * Sets the value of the pkcs7Independent property.
	 * 
	 */
	public void setPKCS7Independent(PKCS7ToUpdateType.PKCS7Independent value) {
		this.pkcs7Independent = value;
	}

	// Holds a PKCS#7 structure that has the content embedded. It is given either by reference
	// (URI) or inline (Base64Binary), and both are optional.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"uri",
			"base64Binary"
	})
	public static class PKCS7Embedding {

		@XmlElement(name = "URI")
		@XmlSchemaType(name = "anyURI")
		protected String uri;
		// JAXB maps byte[] to xs:base64Binary, so the bytes here are raw and already decoded. The
		// array is stored and returned as the same instance, with no copy.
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

	// This is a detached PKCS#7. Besides the signature source, it always requires a SignedData
	// element that points at the content which was signed.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"uri",
			"base64Binary",
			"signedData"
	})
	public static class PKCS7Independent {

		@XmlElement(name = "URI")
		@XmlSchemaType(name = "anyURI")
		protected String uri;
		@XmlElement(name = "Base64Binary")
		protected byte[] base64Binary;
		// The element is marked required, but that only affects schema generation and validation.
		// Unmarshalling without a schema can still leave this field null.
		@XmlElement(name = "SignedData", required = true)
		protected PKCS7ToUpdateType.PKCS7Independent.SignedData signedData;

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

		/**
		 * Gets the value of the signedData property.
		 * 
		 */
		public PKCS7ToUpdateType.PKCS7Independent.SignedData getSignedData() {
			return signedData;
		}

		/**
		 * Sets the value of the signedData property.
		 * 
		 */
		public void setSignedData(PKCS7ToUpdateType.PKCS7Independent.SignedData value) {
			this.signedData = value;
		}

		// This locates the content covered by the detached signature, using the same pair of a URI
		// and inline bytes.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {
				"uri",
				"base64Binary"
		})
		public static class SignedData {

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

}
