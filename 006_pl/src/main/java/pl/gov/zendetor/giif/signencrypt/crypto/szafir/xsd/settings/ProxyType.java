package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.NormalizedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for ProxyType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ProxyType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Host" type="{http://www.w3.org/2001/XMLSchema}token"/&gt;
 *         &lt;element name="Port" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="User" type="{http://www.w3.org/2001/XMLSchema}normalizedString" minOccurs="0"/&gt;
 *         &lt;element name="Password" type="{http://www.w3.org/2001/XMLSchema}normalizedString" minOccurs="0"/&gt;
 *         &lt;element name="ExcludedHosts" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProxyType", propOrder = { "host", "port", "user", "password", "excludedHosts" })
public class ProxyType {

	// CollapsedStringAdapter trims the host and collapses runs of whitespace to single spaces,
	// matching the xs:token type. The field is required by the schema but can still be null when
	// read without validation.
	@XmlElement(name = "Host", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String host;
	// Port is a primitive int, so a missing Port element reads as 0 rather than null. Callers
	// cannot tell an absent port from an explicit zero.
	@XmlElement(name = "Port")
	protected int port;
	// The user is optional, so null means no credentials were given. Tabs and line breaks in the
	// value are read as spaces.
	@XmlElement(name = "User")
	@XmlJavaTypeAdapter(NormalizedStringAdapter.class)
	protected String user;
	// The password is held as a plain String and normalized like the user, so tabs and line breaks
	// inside it become spaces. A password containing such characters will therefore not round-trip
	// unchanged.
	@XmlElement(name = "Password")
	@XmlJavaTypeAdapter(NormalizedStringAdapter.class)
	protected String password;
	// The excluded hosts are stored as one collapsed token string, not a list. Any splitting into
	// separate hosts is left to the caller.
	@XmlElement(name = "ExcludedHosts")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String excludedHosts;

	/**
	 * Gets the value of the host property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Sets the value of the host property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setHost(String value) {
		this.host = value;
	}

	/**
	 * Gets the value of the port property.
	 * 
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Sets the value of the port property.
	 * 
	 */
	public void setPort(int value) {
		this.port = value;
	}

	/**
	 * Gets the value of the user property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Sets the value of the user property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUser(String value) {
		this.user = value;
	}

	/**
	 * Gets the value of the password property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets the value of the password property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPassword(String value) {
		this.password = value;
	}

	/**
	 * Gets the value of the excludedHosts property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getExcludedHosts() {
		return excludedHosts;
	}

	/**
	 * Sets the value of the excludedHosts property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setExcludedHosts(String value) {
		this.excludedHosts = value;
	}

}
