package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * This type specifies Verifying Task
 * 
 * <p>
 * Java class for VerifyingTaskType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="VerifyingTaskType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="XAdESForm" type="XAdESFormType"/>
 *         &lt;element name="PKCS7Form" type="PKCS7FormType"/>
 *         &lt;element name="SMIMEForm" type="SMIMEFormType" minOccurs="0"/>
 *         &lt;element name="VerifyingTaskItem" type="VerifyingTaskItemType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerifyingTaskType", propOrder = { "xAdESForm", "pkcs7Form", "smimeForm", "verifyingTaskItem" })
public class VerifyingTaskType {

	// Required by the schema, but unmarshalling leaves it null when the element is absent unless
	// schema validation is turned on.
	@XmlElement(name = "XAdESForm", required = true)
	@XmlSchemaType(name = "string")
	protected XAdESFormType xAdESForm;
	@XmlElement(name = "PKCS7Form", required = true)
	@XmlSchemaType(name = "string")
	protected PKCS7FormType pkcs7Form;
	// Optional element (minOccurs 0), so null here means no S/MIME form was given.
	@XmlElement(name = "SMIMEForm")
	@XmlSchemaType(name = "string")
	protected SMIMEFormType smimeForm;
	// Schema allows one or more items, but the field stays null until the getter is first called.
	@XmlElement(name = "VerifyingTaskItem", required = true)
	protected List<VerifyingTaskItemType> verifyingTaskItem;

	/**
	 * Gets the value of the xAdESForm property.
	 * 
	 * @return possible object is {@link XAdESFormType }
	 * 
	 */
	public XAdESFormType getXAdESForm() {
		return xAdESForm;
	}

	/**
	 * Sets the value of the xAdESForm property.
	 * 
	 * @param value allowed object is {@link XAdESFormType }
	 * 
	 */
	public void setXAdESForm(XAdESFormType value) {
		this.xAdESForm = value;
	}

	/**
	 * Gets the value of the pkcs7Form property.
	 * 
	 * @return possible object is {@link PKCS7FormType }
	 * 
	 */
	public PKCS7FormType getPKCS7Form() {
		return pkcs7Form;
	}

	/**
	 * Sets the value of the pkcs7Form property.
	 * 
	 * @param value allowed object is {@link PKCS7FormType }
	 * 
	 */
	public void setPKCS7Form(PKCS7FormType value) {
		this.pkcs7Form = value;
	}

	/**
	 * Gets the value of the smimeForm property.
	 * 
	 * @return possible object is {@link SMIMEFormType }
	 * 
	 */
	public SMIMEFormType getSMIMEForm() {
		return smimeForm;
	}

	/**
	 * Sets the value of the smimeForm property.
	 * 
	 * @param value allowed object is {@link SMIMEFormType }
	 * 
	 */
	public void setSMIMEForm(SMIMEFormType value) {
		this.smimeForm = value;
	}

	/**
	 * Gets the value of the verifyingTaskItem property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the verifyingTaskItem property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getVerifyingTaskItem().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link VerifyingTaskItemType }
	 * 
	 * 
	 */
	public List<VerifyingTaskItemType> getVerifyingTaskItem() {
		// Lazy creation means callers never see null; a task with no items gets an empty list, and
		// a list is created even when the caller only reads it.
		if (verifyingTaskItem == null) {
			verifyingTaskItem = new ArrayList<VerifyingTaskItemType>();
		}
		// The live list is returned, so items added by the caller are the ones that get
		// marshalled.
		return this.verifyingTaskItem;
	}

}
