package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SoftwareProviderType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="SoftwareProviderType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="CryptoProviderType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Name" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="URI" type="{http://www.w3.org/2001/XMLSchema}anyURI" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SoftwareProviderType", propOrder = { "name", "uri" })
public class SoftwareProviderType extends CryptoProviderType {

	// Name is required, and unlike the other strings here it has no whitespace adapter. The text
	// is therefore kept exactly as written.
	@XmlElement(name = "Name", required = true)
	protected String name;
	// The schema requires at least one URI. An empty list still marshals without error when no
	// validation is applied.
	@XmlElement(name = "URI", required = true)
	@XmlSchemaType(name = "anyURI")
	protected List<String> uri;

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the uri property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the uri property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getURI().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public List<String> getURI() {
		// The list is created lazily, so this getter never returns null and can be used to add
		// entries. Because of that there is no setter for this property.
		if (uri == null) {
			uri = new ArrayList<String>();
		}
		return this.uri;
	}

}
