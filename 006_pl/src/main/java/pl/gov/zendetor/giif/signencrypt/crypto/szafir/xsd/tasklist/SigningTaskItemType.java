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
 * One signing task. Only DataToSign, SignatureToCreate and Id are required, and propOrder fixes
 * the order in which the child elements are emitted.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SigningTaskItemType", propOrder = {
		"dataToSign",
		"attachments",
		"commitmentTypeIndication",
		"xmldSigTransforms",
		"dataTimeStampToAttach",
		"signatureToCreate",
		"signingResult",
		"pdfDescription"
})
public class SigningTaskItemType {

	// Gives the input to sign, either by URI or as inline bytes with an optional URI attribute.
	@XmlElement(name = "DataToSign", required = true)
	protected SigningTaskItemType.DataToSign dataToSign;
	@XmlElement(name = "Attachments")
	protected Attachments attachments;
	// The element is marked xs:string, but it is mapped to an enum. An unknown literal does not
	// match any constant.
	@XmlElement(name = "CommitmentTypeIndication")
	@XmlSchemaType(name = "string")
	protected CommitmentTypeIndicationType commitmentTypeIndication;
	// This reuses DataObjectType for the transform description. The Java name differs in case from
	// the XML name XMLDSigTransforms.
	@XmlElement(name = "XMLDSigTransforms")
	protected DataObjectType xmldSigTransforms;
	// This is an optional existing time stamp over the data, to be attached to the signature.
	@XmlElement(name = "DataTimeStampToAttach")
	protected SigningTaskItemType.DataTimeStampToAttach dataTimeStampToAttach;
	// This is the output location for the new signature. It is required, although the inner URI
	// and Base64Binary are both optional.
	@XmlElement(name = "SignatureToCreate", required = true)
	protected SigningTaskItemType.SignatureToCreate signatureToCreate;
	// This remains null until signing has produced a result.
	@XmlElement(name = "SigningResult")
	protected TaskItemResultType signingResult;
	@XmlElement(name = "PDFDescription")
	protected PDFDescription pdfDescription;
	// The Id must be unique in the document as an xs:ID, and whitespace is collapsed on read.
	@XmlAttribute(name = "Id", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlID
	@XmlSchemaType(name = "ID")
	protected String id;

	/**
	 * Gets the value of the dataToSign property.
	 * 
	 */
	public SigningTaskItemType.DataToSign getDataToSign() {
		return dataToSign;
	}

	/**
	 * Sets the value of the dataToSign property.
	 * 
	 */
	public void setDataToSign(SigningTaskItemType.DataToSign value) {
		this.dataToSign = value;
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
	 * Gets the value of the commitmentTypeIndication property.
	 * 
	 */
	public CommitmentTypeIndicationType getCommitmentTypeIndication() {
		return commitmentTypeIndication;
	}

	/**
	 * Sets the value of the commitmentTypeIndication property.
	 * 
	 */
	public void setCommitmentTypeIndication(CommitmentTypeIndicationType value) {
		this.commitmentTypeIndication = value;
	}

	/**
	 * Gets the value of the xmldSigTransforms property.
	 * 
	 */
	public DataObjectType getXMLDSigTransforms() {
		return xmldSigTransforms;
	}

	/**
	 * Sets the value of the xmldSigTransforms property.
	 * 
	 */
	public void setXMLDSigTransforms(DataObjectType value) {
		this.xmldSigTransforms = value;
	}

	/**
	 * Gets the value of the dataTimeStampToAttach property.
	 * 
	 */
	public SigningTaskItemType.DataTimeStampToAttach getDataTimeStampToAttach() {
		return dataTimeStampToAttach;
	}

	/**
	 * Sets the value of the dataTimeStampToAttach property.
	 * 
	 */
	public void setDataTimeStampToAttach(SigningTaskItemType.DataTimeStampToAttach value) {
		this.dataTimeStampToAttach = value;
	}

	/**
	 * Gets the value of the signatureToCreate property.
	 * 
	 */
	public SigningTaskItemType.SignatureToCreate getSignatureToCreate() {
		return signatureToCreate;
	}

	/**
	 * Sets the value of the signatureToCreate property.
	 * 
	 */
	public void setSignatureToCreate(SigningTaskItemType.SignatureToCreate value) {
		this.signatureToCreate = value;
	}

	/**
	 * Gets the value of the signingResult property.
	 * 
	 */
	public TaskItemResultType getSigningResult() {
		return signingResult;
	}

	/**
	 * Sets the value of the signingResult property.
	 * 
	 */
	public void setSigningResult(TaskItemResultType value) {
		this.signingResult = value;
	}

	/**
	 * Gets the value of the pdfDescription property.
	 * 
	 */
	public PDFDescription getPDFDescription() {
		return pdfDescription;
	}

	/**
	 * Sets the value of the pdfDescription property.
	 * 
	 */
	public void setPDFDescription(PDFDescription value) {
		this.pdfDescription = value;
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

	// Gives the time stamp to attach, either by URI or as inline decoded bytes.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"uri",
			"base64Binary"
	})
	public static class DataTimeStampToAttach {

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

	// If the content is inline, the nested Base64Binary carries both the bytes and an optional URI
	// attribute.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"uri",
			"base64Binary"
	})
	public static class DataToSign {

		@XmlElement(name = "URI")
		@XmlSchemaType(name = "anyURI")
		protected String uri;
		@XmlElement(name = "Base64Binary")
		protected SigningTaskItemType.DataToSign.Base64Binary base64Binary;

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
		public SigningTaskItemType.DataToSign.Base64Binary getBase64Binary() {
			return base64Binary;
		}

		/**
		 * Sets the value of the base64Binary property.
		 * 
		 */
		public void setBase64Binary(SigningTaskItemType.DataToSign.Base64Binary value) {
			this.base64Binary = value;
		}

		// Uses @XmlValue, so the bytes are the element text. The URI attribute is anySimpleType,
		// and it is only optional.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {
				"value"
		})
		public static class Base64Binary {

			@XmlValue
			protected byte[] value;
			@XmlAttribute(name = "URI")
			@XmlSchemaType(name = "anySimpleType")
			protected String uri;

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

	}

	// If the output is inline, the nested Base64Binary can carry an optional Fragment attribute
	// next to the bytes.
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
		protected SigningTaskItemType.SignatureToCreate.Base64Binary base64Binary;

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
		public SigningTaskItemType.SignatureToCreate.Base64Binary getBase64Binary() {
			return base64Binary;
		}

		/**
		 * Sets the value of the base64Binary property.
		 * 
		 */
		public void setBase64Binary(SigningTaskItemType.SignatureToCreate.Base64Binary value) {
			this.base64Binary = value;
		}

		// Uses @XmlValue, so the decoded bytes are the text content, and Fragment is an optional
		// attribute with no type check.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {
				"value"
		})
		public static class Base64Binary {

			@XmlValue
			protected byte[] value;
			@XmlAttribute(name = "Fragment")
			@XmlSchemaType(name = "anySimpleType")
			protected String fragment;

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
			 * Gets the value of the fragment property.
			 * 
			 */
			public String getFragment() {
				return fragment;
			}

			/**
			 * Sets the value of the fragment property.
			 * 
			 */
			public void setFragment(String value) {
				this.fragment = value;
			}

		}

	}

}
