package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import pl.com.galmelix.crypto.settings.SigningLibraryConfig;

/**
 * <p>
 * Java class for SigningType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="SigningType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="SigningCertificate" type="ApprovedCertificateType"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SigningType", propOrder = { "signingCertificate" })
public class SigningType {

	// The signing certificate is required by the schema, but a SigningType read without validation
	// may still hold null here.
	@XmlElement(name = "SigningCertificate", required = true)
	protected ApprovedCertificateType signingCertificate;

	/**
	 * Gets the value of the signingCertificate property.
	 * 
	 * @return possible object is {@link ApprovedCertificateType }
	 * 
	 */
	public ApprovedCertificateType getSigningCertificate() {
		return signingCertificate;
	}

	/**
	 * Sets the value of the signingCertificate property.
	 * 
	 * @param value
	 *            allowed object is {@link ApprovedCertificateType }
	 * 
	 */
	public void setSigningCertificate(ApprovedCertificateType value) {
		this.signingCertificate = value;
	}

	@XmlTransient
	private SigningLibraryConfig libraryConfig;

	/** The PKCS#11 library settings the library dialogs edit for signing. */
	public synchronized SigningLibraryConfig getLibraryConfig() {
		if (libraryConfig == null) {
			libraryConfig = new SigningLibraryConfig();
		}
		return libraryConfig;
	}
}
