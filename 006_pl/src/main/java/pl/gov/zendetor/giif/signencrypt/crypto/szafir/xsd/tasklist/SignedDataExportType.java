package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Both fields are typed Object, so JAXB handles them as anyType. The runtime class of an
 * unmarshalled value depends on the xsi:type, and it is not necessarily a String or byte[].
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignedDataExportType", propOrder = {
		"uri",
		"base64Binary"
})
public class SignedDataExportType {

	@XmlElement(name = "URI")
	protected Object uri;
	@XmlElement(name = "Base64Binary")
	protected Object base64Binary;

	/**
	 * Gets the value of the uri property.
	 * 
	 */
	public Object getURI() {
		return uri;
	}

	/**
	 * Sets the value of the uri property.
	 * 
	 */
	public void setURI(Object value) {
		this.uri = value;
	}

	/**
	 * Gets the value of the base64Binary property.
	 * 
	 */
	public Object getBase64Binary() {
		return base64Binary;
	}

	/**
	 * Sets the value of the base64Binary property.
	 * 
	 */
	public void setBase64Binary(Object value) {
		this.base64Binary = value;
	}

}
