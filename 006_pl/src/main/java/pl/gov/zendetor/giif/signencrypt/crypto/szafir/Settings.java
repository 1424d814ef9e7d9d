package pl.gov.zendetor.giif.signencrypt.crypto.szafir;

import java.io.File;
import java.io.StringWriter;
import java.net.URI;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.AlgorithmsType;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.ApprovedCertificateType;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.CACertificateType;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.CryptoProviderType;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.CryptoProvidersType;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.HardwareProviderType;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.LocalStoreType;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.ObjectFactory;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.SettingsType;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.SigningType;

/**
 * Ustawienia biblioteki Szafir SDK.
 * <p>
 * Ustawienia są generowane w całości z poziomu kodu.
 */
public class Settings {
    /**
     * Builds the Szafir SDK settings XML entirely in code. Every constructed instance is already
     * restricted to qualified certificates and has its algorithms fixed.
     */
    private static final Logger log = LoggerFactory.getLogger(Settings.class);

    private static final JAXBContext jaxbContext;

    static {
        // The context is built once per class and shared. JAXBContext is thread-safe, but a
        // Marshaller is not, so one is created per call.
        JAXBContext _jaxbContext;
        try {
            _jaxbContext = JAXBContext.newInstance(ObjectFactory.class);
        } catch (JAXBException e) {
            throw new IllegalStateException("Tworzenie kontekstu JAXB dla Settings.");
        }
        jaxbContext = _jaxbContext;
    }

    private static final String PKCS11_TYPE_A = "PKCS#11 Type A";
    private ObjectFactory settingsObjectFactory;
    private SettingsType settings;

    /**
     * Both defaults are applied before any caller can add certificates or providers. Later
     * additions therefore extend them and do not replace them.
     */
    public Settings() {
        settingsObjectFactory = new ObjectFactory();
        settings = settingsObjectFactory.createSettingsType();

        // Ogranicza listę certyfikatów do certyfikatów kwalifikowanych.
        qualifiedCertificatesOnly();

        // Ustawia algorytmy kanonikalizacji i skrótu.
        chooseAlgorithms();
    }

    /* Generate XML */

    /**
     * Generuje ustawienia biblioteki Szafir SDK jako XML.
     *
     * @return wygenerowane ustawienia jako XML
     * @throws JAXBException jeśli ustawienia nie mogą zostać wygenerowane
     */
    public String generateSettingsXml() throws JAXBException {
        JAXBElement<SettingsType> settingsJaxb = this.settingsObjectFactory.createSettings(this.settings);
        // A new marshaller is created on each call, since marshallers must not be shared between
        // threads.
        Marshaller marshaller = jaxbContext.createMarshaller();
        StringWriter sw = new StringWriter();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(settingsJaxb, sw);
        return sw.toString();
    }

    /* Local store */

    /**
     * Dopisuje certyfikat z adresem CRL do ustawień Szafir SDK.
     *
     * @param cert    certyfikat do dopisania
     * @param crlUrl  adres listy certyfikatów odwołanych
     */
    public void appendCertificate(byte[] cert, String crlUrl) {
        CACertificateType newCertificate = this.settingsObjectFactory.createCACertificateType();
        newCertificate.setX509Certificate(cert);
        newCertificate.setCRLAddress(crlUrl);
        appendCertificate(newCertificate);
    }

    /**
     * Dopisuje certyfikat do ustawień Szafir SDK.
     *
     * @param caCertificate certyfikat do dopisania
     */
    public void appendCertificate(CACertificateType caCertificate) {
        // Creates the local store on first use. Later calls append to the same list, so
        // certificates accumulate in insertion order and duplicates are kept.
        LocalStoreType localStore = this.settings.getLocalStore();
        if (localStore == null) {
            localStore = this.settingsObjectFactory.createLocalStoreType();
        }
        List<CACertificateType> caCertificates = localStore.getCACertificate();
        caCertificates.add(caCertificate);
        // Setting the store again is needed only the first time, when it was newly created. Later
        // it is the same object.
        this.settings.setLocalStore(localStore);
    }

    /* Crypto providers */

    /**
     * Dodaje bibliotekę operacji kryptograficznych PKCS#11 do ustawień Szafir SDK.
     *
     * @param libraryFileName nazwa pliku biblioteki PKCS#11
     */
    public void appendPkcs11Library(String libraryFileName) {
        // Every library added this way is registered under the same provider name, PKCS11_TYPE_A.
        // Only the URI tells them apart.
        HardwareProviderType hardwareProvider = this.settingsObjectFactory.createHardwareProviderType();
        hardwareProvider.setName(PKCS11_TYPE_A);
        hardwareProvider.setURI(libraryFileName);
        addCryptoProvider(hardwareProvider);
    }

    /**
     * Dodaje bibliotekę operacji kryptograficznych PKCS#11 do ustawień Szafir SDK.
     *
     * @param libraryFile plik biblioteki PKCS#11
     */
    public void appendPkcs11Library(File libraryFile) {
        // Converted to a URI first, so the SDK receives a "file:" URI rather than a plain path.
        appendPkcs11Library(libraryFile.toURI());
    }

    /**
     * Dodaje bibliotekę operacji kryptograficznych PKCS#11 do ustawień Szafir SDK.
     *
     * @param libraryURI URI pliku biblioteki PKCS#11
     */
    public void appendPkcs11Library(URI libraryURI) {
        // toASCIIString percent-encodes non-ASCII characters in the path, e.g. a space becomes
        // "%20".
        appendPkcs11Library(libraryURI.toASCIIString());
    }

    /**
     * Like the local store, the provider list is created lazily and appended to. Providers keep
     * the order in which they were added.
     */
    private void addCryptoProvider(HardwareProviderType hardwareProvider) {
        CryptoProvidersType cryptoProviders = this.settings.getCryptoProviders();
        if (cryptoProviders == null) {
            cryptoProviders = this.settingsObjectFactory.createCryptoProvidersType();
        }
        List<CryptoProviderType> providers = cryptoProviders.getHardwareProviderOrSoftwareProvider();
        providers.add(hardwareProvider);
        this.settings.setCryptoProviders(cryptoProviders);
    }

    /* Signing */

    /**
     * Ogranicza certyfikaty używane do podpisu do certyfikatów kwalifikowanych.
     */
    private void qualifiedCertificatesOnly() {
        ApprovedCertificateType approvedCertificate = this.settingsObjectFactory.createApprovedCertificateType();
        // Setting this element to null selects the "any qualified certificate" choice in the
        // generated schema type.
        approvedCertificate.setAnyQualifiedCertificate(null);
        SigningType signing = this.settingsObjectFactory.createSigningType();
        signing.setSigningCertificate(approvedCertificate);
        this.settings.setSigning(signing);
    }

    private void chooseAlgorithms() {
        AlgorithmsType algorithms = this.settingsObjectFactory.createAlgorithmsType();
        // Canonical XML 1.0 without comments, together with the SHA-256 digest.
        algorithms.setCanonicalizationAlgorithm("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        algorithms.setDigestAlgorithm("SHA256");
        this.settings.setAlgorithms(algorithms);
    }
}
