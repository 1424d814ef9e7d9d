package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings package.
 * <p>An ObjectFactory allows you to programatically construct new instances of
 * the Java representation for XML content. The Java representation of XML
 * content can consist of schema derived interfaces and classes representing the
 * binding of schema type definitions, element declarations and model groups.
 * Factory methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The Settings root element uses the empty namespace, which matches the unqualified names in
     * the schema.
     */
    private static final QName _Settings_QNAME = new QName("", "Settings");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link TimeStampingType }
     *
     */
    public TimeStampingType createTimeStampingType() {
        return new TimeStampingType();
    }

    /**
     * Create an instance of {@link SettingsType }
     *
     */
    public SettingsType createSettingsType() {
        return new SettingsType();
    }

    /**
     * Create an instance of {@link CryptoProvidersType }
     *
     */
    public CryptoProvidersType createCryptoProvidersType() {
        return new CryptoProvidersType();
    }

    /**
     * Create an instance of {@link CACertificateType }
     *
     */
    public CACertificateType createCACertificateType() {
        return new CACertificateType();
    }

    /**
     * Create an instance of {@link ApprovedCertificateType }
     *
     */
    public ApprovedCertificateType createApprovedCertificateType() {
        return new ApprovedCertificateType();
    }

    /**
     * Create an instance of {@link HardwareProviderType }
     *
     */
    public HardwareProviderType createHardwareProviderType() {
        return new HardwareProviderType();
    }

    /**
     * Create an instance of {@link AlgorithmsType }
     *
     */
    public AlgorithmsType createAlgorithmsType() {
        return new AlgorithmsType();
    }

    /**
     * Create an instance of {@link PINPolicy }
     *
     */
    public PINPolicy createPINPolicy() {
        return new PINPolicy();
    }

    /**
     * Create an instance of {@link LocalStoreType }
     *
     */
    public LocalStoreType createLocalStoreType() {
        return new LocalStoreType();
    }

    /**
     * Create an instance of {@link SigningType }
     *
     */
    public SigningType createSigningType() {
        return new SigningType();
    }

    /**
     * Create an instance of {@link VerifyingType }
     *
     */
    public VerifyingType createVerifyingType() {
        return new VerifyingType();
    }

    /**
     * Create an instance of {@link OneCertificateType }
     *
     */
    public OneCertificateType createOneCertificateType() {
        return new OneCertificateType();
    }

    /**
     * Create an instance of {@link ProxyType }
     *
     */
    public ProxyType createProxyType() {
        return new ProxyType();
    }

    /**
     * Create an instance of {@link SoftwareProviderType }
     *
     */
    public SoftwareProviderType createSoftwareProviderType() {
        return new SoftwareProviderType();
    }

    /**
     * Create an instance of {@link EArchiwumType }
     *
     */
    public EArchiwumType createEArchiwumType() {
        return new EArchiwumType();
    }

    /**
     * Create an instance of {@link TimeStampingType.TimeStampingCertificate }
     *
     */
    public TimeStampingType.TimeStampingCertificate createTimeStampingTypeTimeStampingCertificate() {
        return new TimeStampingType.TimeStampingCertificate();
    }

    /**
     * Create an instance of {@link TimeStampingType.Host }
     *
     */
    public TimeStampingType.Host createTimeStampingTypeHost() {
        return new TimeStampingType.Host();
    }

    /**
     * Create an instance of
     * {@link JAXBElement }{@code <}{@link SettingsType }{@code >}
     *
     */
    @XmlElementDecl(namespace = "", name = "Settings")
    public JAXBElement<SettingsType> createSettings(SettingsType value) {
        // The settings type carries no root element name of its own. Wrapping it in a JAXBElement
        // here is therefore required before it can be marshalled as a document.
        return new JAXBElement<>(_Settings_QNAME, SettingsType.class, null, value);
    }

}
