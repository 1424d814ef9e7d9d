package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.NormalizedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;

/**
 * <p>
 * Java class for TimeStampingType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="TimeStampingType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="TimeStampingCertificate"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;extension base="ApprovedCertificateType"&gt;
 *               &lt;/extension&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *         &lt;element name="Host"&gt;
 *           &lt;complexType&gt;
 *             &lt;simpleContent&gt;
 *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema&gt;anyURI"&gt;
 *                 &lt;attribute name="Authorisation" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" /&gt;
 *               &lt;/extension&gt;
 *             &lt;/simpleContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *         &lt;element name="Policy" type="{http://www.w3.org/2001/XMLSchema}normalizedString" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="Authorisation" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeStampingType", propOrder = { "timeStampingCertificate", "host", "policy" })
public class TimeStampingType {

	// The certificate uses the nested subclass rather than ApprovedCertificateType directly, to
	// match the anonymous type in the schema. The setter will not accept a plain
	// ApprovedCertificateType.
	@XmlElement(name = "TimeStampingCertificate", required = true)
	protected TimeStampingType.TimeStampingCertificate timeStampingCertificate;
	// Host is a nested type so it can carry its own Authorisation attribute beside the URI text.
	@XmlElement(name = "Host", required = true)
	protected TimeStampingType.Host host;
	// The policy is optional and normalized, with tabs and line breaks read as spaces. A null
	// value means the element was absent.
	@XmlElement(name = "Policy")
	@XmlJavaTypeAdapter(NormalizedStringAdapter.class)
	protected String policy;
	// This Authorisation attribute belongs to the TimeStamping element itself. It is separate from
	// the attribute of the same name on Host, and the two are not kept in sync.
	@XmlAttribute(name = "Authorisation")
	@XmlSchemaType(name = "anySimpleType")
	protected String authorisation;

	/**
	 * Gets the value of the timeStampingCertificate property.
	 * 
	 * @return possible object is
	 *         {@link TimeStampingType.TimeStampingCertificate }
	 * 
	 */
	public TimeStampingType.TimeStampingCertificate getTimeStampingCertificate() {
		return timeStampingCertificate;
	}

	/**
	 * Sets the value of the timeStampingCertificate property.
	 * 
	 * @param value
	 *            allowed object is {@link TimeStampingType.TimeStampingCertificate
	 *            }
	 * 
	 */
	public void setTimeStampingCertificate(TimeStampingType.TimeStampingCertificate value) {
		this.timeStampingCertificate = value;
	}

	/**
	 * Gets the value of the host property.
	 * 
	 * @return possible object is {@link TimeStampingType.Host }
	 * 
	 */
	public TimeStampingType.Host getHost() {
		return host;
	}

	/**
	 * Sets the value of the host property.
	 * 
	 * @param value
	 *            allowed object is {@link TimeStampingType.Host }
	 * 
	 */
	public void setHost(TimeStampingType.Host value) {
		this.host = value;
	}

	/**
	 * Gets the value of the policy property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPolicy() {
		return policy;
	}

	/**
	 * Sets the value of the policy property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPolicy(String value) {
		this.policy = value;
	}

	/**
	 * Gets the value of the authorisation property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAuthorisation() {
		return authorisation;
	}

	/**
	 * Sets the value of the authorisation property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAuthorisation(String value) {
		this.authorisation = value;
	}

	/** Time-stamping is on when the section names a time-stamp server. */
	public boolean isEnabled() {
		return host != null && host.getValue() != null && host.getValue().trim().length() > 0;
	}

	/**
	 * The properties a time-stamp request is sent with (the server and the policy), or null when no
	 * server is named. The Authorisation attribute stays unread: the value that turns it off is
	 * only in a hidden string table (004's TimeStampSettings).
	 */
	public TimeStampingProperties getProperties() {
		if (!isEnabled())
			return null;
		TimeStampingProperties properties = new TimeStampingProperties();
		properties.setTimeStampHost(host.getValue().trim());
		properties.setPolicy(policy);
		return properties;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <pre>
	 * &lt;complexType&gt;
	 *   &lt;simpleContent&gt;
	 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema&gt;anyURI"&gt;
	 *       &lt;attribute name="Authorisation" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" /&gt;
	 *     &lt;/extension&gt;
	 *   &lt;/simpleContent&gt;
	 * &lt;/complexType&gt;
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "value" })
	public static class Host {

		// @XmlValue maps this field to the element's text content, the URI. A class with @XmlValue
		// may carry only attributes beside it, not child elements.
		@XmlValue
		@XmlSchemaType(name = "anyURI")
		protected String value;
		// This is the Authorisation attribute on the Host element. It is independent of the one on
		// TimeStampingType.
		@XmlAttribute(name = "Authorisation")
		@XmlSchemaType(name = "anySimpleType")
		protected String authorisation;

		/**
		 * Gets the value of the value property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getValue() {
			return value;
		}

		/**
		 * Sets the value of the value property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setValue(String value) {
			this.value = value;
		}

		/**
		 * Gets the value of the authorisation property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getAuthorisation() {
			return authorisation;
		}

		/**
		 * Sets the value of the authorisation property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setAuthorisation(String value) {
			this.authorisation = value;
		}

	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <pre>
	 * &lt;complexType&gt;
	 *   &lt;complexContent&gt;
	 *     &lt;extension base="ApprovedCertificateType"&gt;
	 *     &lt;/extension&gt;
	 *   &lt;/complexContent&gt;
	 * &lt;/complexType&gt;
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class TimeStampingCertificate extends ApprovedCertificateType {

	}

}
