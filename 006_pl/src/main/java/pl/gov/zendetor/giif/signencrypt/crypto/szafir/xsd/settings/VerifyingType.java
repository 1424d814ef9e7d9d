package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for VerifyingType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="VerifyingType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="TimeStampingCertificate" type="ApprovedCertificateType" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerifyingType", propOrder = { "timeStampingCertificate" })
public class VerifyingType {

	// The certificate here is optional and of the base ApprovedCertificateType. This differs from
	// TimeStampingType, where it is required and uses a nested subclass.
	@XmlElement(name = "TimeStampingCertificate")
	protected ApprovedCertificateType timeStampingCertificate;

	/**
	 * Gets the value of the timeStampingCertificate property.
	 * 
	 * @return possible object is {@link ApprovedCertificateType }
	 * 
	 */
	public ApprovedCertificateType getTimeStampingCertificate() {
		return timeStampingCertificate;
	}

	/**
	 * Sets the value of the timeStampingCertificate property.
	 * 
	 * @param value
	 *            allowed object is {@link ApprovedCertificateType }
	 * 
	 */
	public void setTimeStampingCertificate(ApprovedCertificateType value) {
		this.timeStampingCertificate = value;
	}

}
