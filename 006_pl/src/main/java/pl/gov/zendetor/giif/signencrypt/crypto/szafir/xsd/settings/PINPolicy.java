package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PINPolicy complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="PINPolicy"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="DisablePersistentPIN" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PINPolicy", propOrder = { "disablePersistentPIN" })
public class PINPolicy {

	// The wrapper Boolean lets null mean the element was absent, which stays distinct from an
	// explicit false. Callers that unbox it must handle null first.
	@XmlElement(name = "DisablePersistentPIN")
	protected Boolean disablePersistentPIN;

	/**
	 * Gets the value of the disablePersistentPIN property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isDisablePersistentPIN() {
		return disablePersistentPIN;
	}

	/**
	 * Sets the value of the disablePersistentPIN property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setDisablePersistentPIN(Boolean value) {
		this.disablePersistentPIN = value;
	}

}
