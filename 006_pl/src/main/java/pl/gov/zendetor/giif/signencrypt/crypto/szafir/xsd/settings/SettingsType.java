package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SettingsType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="SettingsType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="LocalStore" type="LocalStoreType"/&gt;
 *         &lt;element name="OldGUI" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="PINPolicy" type="PINPolicy" minOccurs="0"/&gt;
 *         &lt;element name="Signing" type="SigningType" minOccurs="0"/&gt;
 *         &lt;element name="Proxy" type="ProxyType" minOccurs="0"/&gt;
 *         &lt;element name="ProxyHTTPS" type="ProxyType" minOccurs="0"/&gt;
 *         &lt;element name="TimeStamping" type="TimeStampingType" minOccurs="0"/&gt;
 *         &lt;element name="EArchiwum" type="EArchiwumType" minOccurs="0"/&gt;
 *         &lt;element name="CryptoProviders" type="CryptoProvidersType" minOccurs="0"/&gt;
 *         &lt;element name="Algorithms" type="AlgorithmsType" minOccurs="0"/&gt;
 *         &lt;element name="AllowNonWindowForQC" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="HideFinalSummaryWindow" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="UseOCSPOverCRL" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="UseTSL" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="UseExternalPDFReader" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SettingsType", propOrder = { "localStore", "oldGUI", "pinPolicy", "signing", "proxy",
		"proxyHTTPS", "timeStamping", "eArchiwum", "cryptoProviders", "algorithms", "allowNonWindowForQC",
		"hideFinalSummaryWindow", "useOCSPOverCRL", "useTSL", "useExternalPDFReader" })
public class SettingsType {

	// LocalStore is the only element required here, but without schema validation it may still be
	// null after reading. Every other child element is optional.
	@XmlElement(name = "LocalStore", required = true)
	protected LocalStoreType localStore;
	// This and the other Boolean flags use null for an absent element. Unboxing them directly
	// throws NullPointerException, so callers must pick a default for null.
	@XmlElement(name = "OldGUI")
	protected Boolean oldGUI;
	// A null here means no PINPolicy element was present. That is not the same as a PINPolicy
	// whose own flag is null.
	@XmlElement(name = "PINPolicy")
	protected PINPolicy pinPolicy;
	@XmlElement(name = "Signing")
	protected SigningType signing;
	// Proxy and ProxyHTTPS share ProxyType but are separate elements. Either one may be present
	// without the other.
	@XmlElement(name = "Proxy")
	protected ProxyType proxy;
	@XmlElement(name = "ProxyHTTPS")
	protected ProxyType proxyHTTPS;
	// TimeStamping is optional as a whole. Once present, its certificate and host are required by
	// the schema.
	@XmlElement(name = "TimeStamping")
	protected TimeStampingType timeStamping;
	@XmlElement(name = "EArchiwum")
	protected EArchiwumType eArchiwum;
	// CryptoProvidersType and AlgorithmsType are referenced here but not defined here. A null
	// field means the matching element was absent.
	@XmlElement(name = "CryptoProviders")
	protected CryptoProvidersType cryptoProviders;
	@XmlElement(name = "Algorithms")
	protected AlgorithmsType algorithms;
	// As with the other flags, null means absent. Any default for an absent value is left to the
	// code that reads it.
	@XmlElement(name = "AllowNonWindowForQC")
	protected Boolean allowNonWindowForQC;
	@XmlElement(name = "HideFinalSummaryWindow")
	protected Boolean hideFinalSummaryWindow;
	@XmlElement(name = "UseOCSPOverCRL")
	protected Boolean useOCSPOverCRL;
	@XmlElement(name = "UseTSL")
	protected Boolean useTSL;
	@XmlElement(name = "UseExternalPDFReader")
	protected Boolean useExternalPDFReader;

	/**
	 * Gets the value of the localStore property.
	 * 
	 * @return possible object is {@link LocalStoreType }
	 * 
	 */
	public LocalStoreType getLocalStore() {
		return localStore;
	}

	/**
	 * Sets the value of the localStore property.
	 * 
	 * @param value
	 *            allowed object is {@link LocalStoreType }
	 * 
	 */
	public void setLocalStore(LocalStoreType value) {
		this.localStore = value;
	}

	/**
	 * Gets the value of the oldGUI property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isOldGUI() {
		return oldGUI;
	}

	/**
	 * Sets the value of the oldGUI property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setOldGUI(Boolean value) {
		this.oldGUI = value;
	}

	/**
	 * Gets the value of the pinPolicy property.
	 * 
	 * @return possible object is {@link PINPolicy }
	 * 
	 */
	public PINPolicy getPINPolicy() {
		return pinPolicy;
	}

	/**
	 * Sets the value of the pinPolicy property.
	 * 
	 * @param value
	 *            allowed object is {@link PINPolicy }
	 * 
	 */
	public void setPINPolicy(PINPolicy value) {
		this.pinPolicy = value;
	}

	/**
	 * Gets the value of the signing property.
	 * 
	 * @return possible object is {@link SigningType }
	 * 
	 */
	public SigningType getSigning() {
		return signing;
	}

	/**
	 * Sets the value of the signing property.
	 * 
	 * @param value
	 *            allowed object is {@link SigningType }
	 * 
	 */
	public void setSigning(SigningType value) {
		this.signing = value;
	}

	/**
	 * Gets the value of the proxy property.
	 * 
	 * @return possible object is {@link ProxyType }
	 * 
	 */
	public ProxyType getProxy() {
		return proxy;
	}

	/**
	 * Sets the value of the proxy property.
	 * 
	 * @param value
	 *            allowed object is {@link ProxyType }
	 * 
	 */
	public void setProxy(ProxyType value) {
		this.proxy = value;
	}

	/**
	 * Gets the value of the proxyHTTPS property.
	 * 
	 * @return possible object is {@link ProxyType }
	 * 
	 */
	public ProxyType getProxyHTTPS() {
		return proxyHTTPS;
	}

	/**
	 * Sets the value of the proxyHTTPS property.
	 * 
	 * @param value
	 *            allowed object is {@link ProxyType }
	 * 
	 */
	public void setProxyHTTPS(ProxyType value) {
		this.proxyHTTPS = value;
	}

	/**
	 * Gets the value of the timeStamping property.
	 * 
	 * @return possible object is {@link TimeStampingType }
	 * 
	 */
	public TimeStampingType getTimeStamping() {
		return timeStamping;
	}

	/**
	 * Sets the value of the timeStamping property.
	 * 
	 * @param value
	 *            allowed object is {@link TimeStampingType }
	 * 
	 */
	public void setTimeStamping(TimeStampingType value) {
		this.timeStamping = value;
	}

	/**
	 * Gets the value of the eArchiwum property.
	 * 
	 * @return possible object is {@link EArchiwumType }
	 * 
	 */
	public EArchiwumType getEArchiwum() {
		return eArchiwum;
	}

	/**
	 * Sets the value of the eArchiwum property.
	 * 
	 * @param value
	 *            allowed object is {@link EArchiwumType }
	 * 
	 */
	public void setEArchiwum(EArchiwumType value) {
		this.eArchiwum = value;
	}

	/**
	 * Gets the value of the cryptoProviders property.
	 * 
	 * @return possible object is {@link CryptoProvidersType }
	 * 
	 */
	public CryptoProvidersType getCryptoProviders() {
		return cryptoProviders;
	}

	/**
	 * Sets the value of the cryptoProviders property.
	 * 
	 * @param value
	 *            allowed object is {@link CryptoProvidersType }
	 * 
	 */
	public void setCryptoProviders(CryptoProvidersType value) {
		this.cryptoProviders = value;
	}

	/**
	 * Gets the value of the algorithms property.
	 * 
	 * @return possible object is {@link AlgorithmsType }
	 * 
	 */
	public AlgorithmsType getAlgorithms() {
		return algorithms;
	}

	/**
	 * Sets the value of the algorithms property.
	 * 
	 * @param value
	 *            allowed object is {@link AlgorithmsType }
	 * 
	 */
	public void setAlgorithms(AlgorithmsType value) {
		this.algorithms = value;
	}

	/**
	 * Gets the value of the allowNonWindowForQC property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isAllowNonWindowForQC() {
		return allowNonWindowForQC;
	}

	/**
	 * Sets the value of the allowNonWindowForQC property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setAllowNonWindowForQC(Boolean value) {
		this.allowNonWindowForQC = value;
	}

	/**
	 * Gets the value of the hideFinalSummaryWindow property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isHideFinalSummaryWindow() {
		return hideFinalSummaryWindow;
	}

	/**
	 * Sets the value of the hideFinalSummaryWindow property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setHideFinalSummaryWindow(Boolean value) {
		this.hideFinalSummaryWindow = value;
	}

	/**
	 * Gets the value of the useOCSPOverCRL property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isUseOCSPOverCRL() {
		return useOCSPOverCRL;
	}

	/**
	 * Sets the value of the useOCSPOverCRL property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setUseOCSPOverCRL(Boolean value) {
		this.useOCSPOverCRL = value;
	}

	/**
	 * Gets the value of the useTSL property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isUseTSL() {
		return useTSL;
	}

	/**
	 * Sets the value of the useTSL property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setUseTSL(Boolean value) {
		this.useTSL = value;
	}

	/**
	 * Gets the value of the useExternalPDFReader property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isUseExternalPDFReader() {
		return useExternalPDFReader;
	}

	/**
	 * Sets the value of the useExternalPDFReader property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setUseExternalPDFReader(Boolean value) {
		this.useExternalPDFReader = value;
	}

}
