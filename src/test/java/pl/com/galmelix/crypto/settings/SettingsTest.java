package pl.com.galmelix.crypto.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.xml.XmlException;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.OneCertificateType;

class SettingsTest {

	/**
	 * A single settings document covers every section the first test reads. The values asserted
	 * below come from it.
	 */
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<Settings>\n"
			+ "  <LocalStore/>\n"
			+ "  <OldGUI>true</OldGUI>\n"
			+ "  <Signing><SigningCertificate><AnyQualifiedCertificate/></SigningCertificate></Signing>\n"
			+ "  <CryptoProviders>\n"
			+ "    <HardwareProvider><Name>PKCS#11 Type A</Name><URI>file:///usr/lib/softhsm/libsofthsm2.so</URI></HardwareProvider>\n"
			+ "    <SoftwareProvider><Name>PKCS#12</Name><URI>file:///tmp/key.p12</URI></SoftwareProvider>\n"
			+ "  </CryptoProviders>\n"
			+ "  <Algorithms>\n"
			+ "    <CanonicalizationAlgorithm>http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments</CanonicalizationAlgorithm>\n"
			+ "    <DigestAlgorithm>SHA512</DigestAlgorithm>\n"
			+ "  </Algorithms>\n"
			+ "  <DocumentDependenciesFolder>file:///tmp/deps/</DocumentDependenciesFolder>\n"
			+ "</Settings>\n";

	@Test
	void settingsXmlIsReadIntoTheGlobalSettings() throws Exception {
		// Reading from a buffer also installs the result as the global instance, which the next
		// line checks.
		Settings settings = Settings.readGlobalSettingsFromBuffer(XML);
		assertSame(settings, Settings.getInstance());
		assertTrue(settings.isOldGUISet());
		// HideFinalSummaryWindow is absent from the XML, so it reads as false.
		assertFalse(settings.isHideFinalSummaryWindow());
		assertEquals(SupportedDigestAlgorithm.SHA512, settings.getAlgorithms().getDigestAlgorithm());
		// The #WithComments canonicalization URI maps to C14N_WITH_COMMENTS.
		assertEquals(CanonicalizationMethods.C14N_WITH_COMMENTS, settings.getAlgorithms().getCanonicalizationAlgorithm());

		// The CryptoProviders entries come back as the active provider: one hardware library and
		// one software key file.
		ProvidersDescription providers = settings.getCryptoProviders().getActiveProvider();
		assertEquals(1, providers.getHardwareProviders().length);
		assertEquals("PKCS#11 Type A", providers.getHardwareProviders()[0].getName());
		// The library is kept as the URI given, with its file: scheme.
		assertEquals(new URI("file:///usr/lib/softhsm/libsofthsm2.so"), providers.getHardwareProviders()[0].getLibrary());
		assertEquals(new URI("file:///tmp/key.p12"), providers.getSoftwareProviders()[0].getKeyFiles().get(0));
		assertEquals(new URI("file:///tmp/deps/"), settings.getDocumentDependenciesFolder());

		// Encode, then read back: the digest must survive the round trip. The re-read also
		// replaces the global instance.
		String written = new String(settings.encodeXML("UTF-8"), StandardCharsets.UTF_8);
		assertEquals(SupportedDigestAlgorithm.SHA512,
				Settings.readGlobalSettingsFromBuffer(written).getAlgorithms().getDigestAlgorithm());
	}

	@Test
	void missingAlgorithmsFallBackToDefaultsAndBadXmlIsRefused() throws Exception {
		// With no Algorithms element the defaults apply: the default digest, and canonicalization
		// that omits comments.
		Settings settings = Settings.readGlobalSettingsFromBuffer("<Settings><LocalStore/></Settings>");
		assertEquals(SupportedDigestAlgorithm.getDefault(), settings.getAlgorithms().getDigestAlgorithm());
		assertEquals(CanonicalizationMethods.C14N_OMMIT_COMMENTS, settings.getAlgorithms().getCanonicalizationAlgorithm());
		// With no CryptoProviders element the hardware list is an empty array, not null.
		assertEquals(0, settings.getCryptoProviders().getActiveProvider().getHardwareProviders().length);
		// An unclosed root element is refused with XmlException.
		assertThrows(XmlException.class, () -> Settings.readGlobalSettingsFromBuffer("<Settings>"));
	}

	@Test
	void settingsDecodedFromTheirElementDoNotReplaceTheGlobalOnes() throws Exception {
		Settings global = Settings.readGlobalSettingsFromBuffer("<Settings><LocalStore/></Settings>");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(XML)));
		// The XML declaration is not a DOM node, so the first child is the Settings element.
		// decode leaves the global instance as it is.
		Settings decoded = Settings.decode(doc.getFirstChild());
		assertTrue(decoded.isOldGUISet());
		assertSame(global, Settings.getInstance());
		// The global instance still holds the earlier settings, in which OldGUI is unset.
		assertFalse(Settings.getInstance().isOldGUISet());
	}

	@Test
	void signingAndTimeStampingSectionsChooseTheKeysAndTheServer() throws Exception {
		Settings settings = Settings.readGlobalSettingsFromBuffer(XML);
		// AnyQualifiedCertificate reads as type 1.
		assertEquals(1, settings.getSigning().getSigningCertificate().getType());
		// Without a TimeStamping element the section is null, not an empty section.
		assertNull(settings.getTimeStamping());

		settings = Settings.readGlobalSettingsFromBuffer("<Settings><Signing><SigningCertificate><OneCertificate>"
				+ "<Issuer>CN=CA</Issuer><Serial>4660</Serial><Subject>CN=Jan</Subject></OneCertificate></SigningCertificate></Signing>"
				+ "<TimeStamping><TimeStampingCertificate><AnyCertificate/></TimeStampingCertificate>"
				+ "<Host>http://localhost:8318/</Host><Policy>1.2.3</Policy></TimeStamping></Settings>");
		OneCertificateType one = settings.getSigning().getSigningCertificate().getOneCertificate();
		// OneCertificate reads as type 3, and its subject and serial come back from its child
		// elements.
		assertEquals(3, settings.getSigning().getSigningCertificate().getType());
		assertEquals("CN=Jan", one.getSubject());
		// The serial is not kept as the raw String; its toString gives back 4660.
		assertEquals("4660", one.getSerial().toString());
		// AnyCertificate reads as type 0.
		assertEquals(0, settings.getTimeStamping().getTimeStampingCertificate().getType());
		// A Host element makes the section enabled, and its properties carry the host and the
		// policy.
		assertTrue(settings.getTimeStamping().isEnabled());
		TimeStampingProperties properties = settings.getTimeStamping().getProperties();
		assertEquals("http://localhost:8318/", properties.getTimeStampHost());
		assertEquals("1.2.3", properties.getPolicy());

		settings = Settings.readGlobalSettingsFromBuffer("<Settings><TimeStamping><TimeStampingCertificate>"
				+ "<AnyNonQualifiedCertificate/></TimeStampingCertificate></TimeStamping></Settings>");
		// AnyNonQualifiedCertificate reads as type 2. With no Host the section is disabled and has
		// no properties.
		assertEquals(2, settings.getTimeStamping().getTimeStampingCertificate().getType());
		assertFalse(settings.getTimeStamping().isEnabled());
		assertNull(settings.getTimeStamping().getProperties());
	}
}
