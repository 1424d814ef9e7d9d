package pl.com.galmelix.crypto.settings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.xml.sax.InputSource;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.crypto.provider.SoftwareProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.util.net.ProxyProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.SigningType;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.TimeStampingType;

/**
 * The SDK's settings: the settings XML (root {@code <Settings>}: LocalStore, OldGUI, PINPolicy,
 * Signing, Proxy, ProxyHTTPS, TimeStamping, EArchiwum, CryptoProviders, Algorithms,
 * AllowNonWindowForQC, HideFinalSummaryWindow, UseOCSPOverCRL, UseTSL, UseExternalPDFReader).
 * The settings last read are the global ones that {@link #getInstance()} gives.
 */
public class Settings {

	/**
	 * Each buffer read replaces this whole. Holders of an earlier instance keep the earlier
	 * document.
	 */
	private static Settings global;

	private final Document document;

	private Settings(Document document) {
		this.document = document;
	}

	/** The global settings: the ones last read, or empty ones. */
	public static synchronized Settings getInstance() {
		// Made lazily under the class lock, so concurrent first calls share one empty document.
		if (global == null) {
			try {
				global = new Settings(newDocumentBuilderFactory().newDocumentBuilder().newDocument());
				// An empty root keeps every getter working: each finds no child and falls back to
				// its default or to null.
				global.document.appendChild(global.document.createElement("Settings"));
			} catch (Exception e) {
				// Checked parser-factory failures are rethrown unchecked, since this getter
				// declares none.
				throw new IllegalStateException(e);
			}
		}
		return global;
	}

	/** Reads the settings XML text; they become the global settings. */
	public static synchronized Settings readGlobalSettingsFromBuffer(String xml) throws XmlException {
		try {
			// If parsing fails, the assignment never runs and the earlier global settings stay in
			// place.
			global = new Settings(newDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(xml))));
		} catch (Exception e) {
			throw new XmlException(e.getMessage(), e);
		}
		return global;
	}

	/** The settings of a settings element already read (its root); unlike the buffer readers, not made global. */
	public static Settings decode(Node node) {
		// A node that is not the document is used only for its owner document. root() then gives
		// that document's root element, not the node.
		return new Settings(node instanceof Document ? (Document) node : node.getOwnerDocument());
	}

	// the client's log settings (its marker), which the log handlers are made for
	private static LogConfig clientId;

	public static LogConfig getClientId() {
		return clientId;
	}

	public static void setClientId(LogConfig clientId) {
		Settings.clientId = clientId;
	}

	/** The settings XML in the given encoding. */
	public byte[] encodeXML(String encoding) throws XmlException {
		try {
			// Uses DOM Level 3 Load and Save and writes the whole document into memory.
			DOMImplementationLS ls = (DOMImplementationLS) document.getImplementation().getFeature("LS", "3.0");
			LSOutput output = ls.createLSOutput();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			output.setByteStream(out);
			output.setEncoding(encoding);
			ls.createLSSerializer().write(document, output);
			return out.toByteArray();
		} catch (Exception e) {
			throw new XmlException(e.getMessage(), e);
		}
	}

	/**
	 * Only the text "true", in any case, counts. A missing element or any other text is false.
	 */
	public boolean isOldGUISet() {
		return isTrue(child(root(), "OldGUI"));
	}

	public boolean isHideFinalSummaryWindow() {
		return isTrue(child(root(), "HideFinalSummaryWindow"));
	}

	/**
	 * Built anew on each call, so a digest set on the result is not kept in the settings.
	 */
	public Algorithms getAlgorithms() {
		return new Algorithms(child(root(), "Algorithms"));
	}

	/**
	 * Built anew on each call, so providers are read again from the element every time.
	 */
	public CryptoProviders getCryptoProviders() {
		return new CryptoProviders(child(root(), "CryptoProviders"));
	}

	// the obfuscator's switch that 007's settings elements test; set, they read all their children
	private static boolean flowEnabled = true;

	public static boolean isFlowEnabled() {
		return flowEnabled;
	}

	// the obfuscator's switch that 005's and 024's settings elements test; set, they take their ordinary path
	private static XmlNodeBase[] xmlNodes = new XmlNodeBase[0];

	/**
	 * These three getters return the same array, so a change to one element shows through all of
	 * them.
	 */
	public static XmlNodeBase[] getXmlNodes() {
		return xmlNodes;
	}

	public static XmlNodeBase[] getNodes() {
		return xmlNodes;
	}

	public static XmlNodeBase[] getNodeArray() {
		return xmlNodes;
	}

	// the switch of the same kind that 007's AbstractSettings tests; as it stands, the ordinary path
	public static boolean getFlag() {
		// Always the opposite of isFlowEnabled. flowEnabled is never changed here, so this is
		// false.
		return !flowEnabled;
	}

	// the switch 006's settings elements test (null stops their reading), set: their ordinary path;
	// 001's older elements read it the other way round (null is theirs)
	private static int[] flags = new int[0];

	/**
	 * Empty but never null as shown.
	 */
	public static int[] getFlags() {
		return flags;
	}

	// the two int switches 003's ConfigStore tests: the mode set (it makes a missing store and writes
	// every entry), the state unset (it reads every entry): its ordinary path
	public static int getModeFlag() {
		return 1;
	}

	public static int getStateFlag() {
		return 0;
	}

	// the switch 010's settings codec tests (null: its ordinary path, as 010's settings read their
	// getFlags); unset
	public static String[] getNames() {
		return null;
	}

	/**
	 * The TrueType font that signature stamps and visible PDF signatures are drawn in (the stamp
	 * and image helpers of eight parts read it): the one shipped beside this class.
	 */
	public static InputStream getDefaultFontFileStream() {
		// Resolved against this class's package. It is null when the font is not packaged beside
		// the class, and the caller closes the stream.
		return Settings.class.getResourceAsStream("DejaVuSans.ttf");
	}

	private LocalStore localStore;

	/** The LocalStore element (the CA certificates the checks trust), read when first asked for, or the store set since. */
	public synchronized LocalStore getLocalStore() {
		// Read once per instance. Setting null through setLocalStore makes the next call read the
		// element again.
		if (localStore == null) {
			Element store = child(root(), "LocalStore");
			try {
				// A missing LocalStore element gives an empty store, not null.
				localStore = store == null ? new LocalStore() : LocalStore.decode(store);
			} catch (Exception e) {
				// Decode failures become unchecked, so callers of this getter need no throws
				// clause.
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		return localStore;
	}

	public synchronized void setLocalStore(LocalStore localStore) {
		this.localStore = localStore;
	}

	/** The local store of a settings XML text; with global set, these settings also become the global ones. */
	public static LocalStore readLocalStoreFromSettingsBuffer(String xml, boolean global) throws XmlException {
		// With global set, a parse failure leaves the earlier global settings in place.
		if (global)
			return readGlobalSettingsFromBuffer(xml).getLocalStore();
		// Otherwise the parsed settings are dropped once the store is read, and the globals are
		// untouched.
		try {
			return new Settings(newDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))).getLocalStore();
		} catch (Exception e) {
			throw new XmlException(e.getMessage(), e);
		}
	}

	/** The Proxy element (Host, Port, User, Password, ExcludedHosts), or null when there is none. */
	public ProxyProperties getProxyProperties() {
		// Each missing child gives a null field. Present ones are trimmed, and the port stays
		// text.
		Element proxy = child(root(), "Proxy");
		if (proxy == null) {
			return null;
		}
		ProxyProperties properties = new ProxyProperties();
		properties.setProxyHost(text(child(proxy, "Host")));
		properties.setProxyPort(text(child(proxy, "Port")));
		properties.setProxyUser(text(child(proxy, "User")));
		properties.setProxyPassword(text(child(proxy, "Password")));
		properties.setNonProxyHosts(text(child(proxy, "ExcludedHosts")));
		return properties;
	}

	/** The Signing element (the certificate the signing key is chosen by), or null when there is none. */
	public SigningType getSigning() {
		return section("Signing", SigningType.class);
	}

	/**
	 * The TimeStamping element (the time-stamp server, its policy and the certificate the
	 * time-stamping key is chosen by), or null when there is none.
	 */
	public TimeStampingType getTimeStamping() {
		return section("TimeStamping", TimeStampingType.class);
	}

	/**
	 * Made on first use and then shared by every Settings instance.
	 */
	private static JAXBContext sections;

	// a section read into the settings schema's own types (006's xsd.settings)
	private synchronized <T> T section(String name, Class<T> type) {
		Element element = child(root(), name);
		if (element == null)
			return null;
		try {
			if (sections == null)
				sections = JAXBContext.newInstance(SigningType.class, TimeStampingType.class);
			// A fresh unmarshaller on each call, because JAXB unmarshallers are not thread-safe
			// while the context is. Unmarshalling by declared type accepts the element whatever
			// its name.
			return sections.createUnmarshaller().unmarshal(element, type).getValue();
		} catch (JAXBException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The Algorithms element: digest (a SupportedDigestAlgorithm name) and canonicalization (a URI). */
	public static class Algorithms {

		private SupportedDigestAlgorithm digestAlgorithm;
		private final CanonicalizationMethods canonicalizationAlgorithm;

		Algorithms(Element element) {
			// A missing child gives null text. A null from either lookup falls back to the
			// defaults below.
			SupportedDigestAlgorithm digest = SupportedDigestAlgorithm.fromName(text(child(element, "DigestAlgorithm")));
			CanonicalizationMethods c14n = CanonicalizationMethods.fromAlgorithm(text(child(element, "CanonicalizationAlgorithm")));
			digestAlgorithm = digest == null ? SupportedDigestAlgorithm.getDefault() : digest;
			// Unchanged after construction, unlike the digest, which has a setter.
			canonicalizationAlgorithm = c14n == null ? CanonicalizationMethods.C14N_OMMIT_COMMENTS : c14n;
		}

		public SupportedDigestAlgorithm getDigestAlgorithm() {
			return digestAlgorithm;
		}

		public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm) {
			this.digestAlgorithm = digestAlgorithm;
		}

		public CanonicalizationMethods getCanonicalizationAlgorithm() {
			return canonicalizationAlgorithm;
		}
	}

	/** The CryptoProviders element: HardwareProvider (PKCS#11 library) and SoftwareProvider (key files), each Name and URI. */
	public static class CryptoProviders {

		private final ProvidersDescription activeProvider = new ProvidersDescription();

		CryptoProviders(Element element) {
			// A null element (no CryptoProviders) leaves the description empty. Text and comment
			// children, such as whitespace, are skipped.
			for (Node n = element == null ? null : element.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element))
					continue;
				String name = text(child((Element) n, "Name"));
				String uri = text(child((Element) n, "URI"));
				// Children with any other element name are ignored.
				if ("HardwareProvider".equals(n.getNodeName())) {
					// A hardware provider without a URI gets a null URI. A URI with bad syntax
					// throws IllegalArgumentException and stops the whole read.
					activeProvider.addProvider(new HardwareProvider(name, toUri(uri)));
				} else if ("SoftwareProvider".equals(n.getNodeName())) {
					SoftwareProvider provider = new SoftwareProvider(name);
					// A software provider without a URI gets no key file, rather than a null one.
					if (uri != null)
						provider.addKeyFile(toUri(uri));
					activeProvider.addProvider(provider);
				}
			}
		}

		/** The providers the settings name, for ProviderManager. */
		public ProvidersDescription getActiveProvider() {
			return activeProvider;
		}
	}

	private Element root() {
		return document.getDocumentElement();
	}

	/** The DocumentDependenciesFolder element: the folder the relative references of a signed document are resolved in. */
	public URI getDocumentDependenciesFolder() {
		// Null when the element is missing. Bad syntax throws IllegalArgumentException.
		return toUri(text(child(root(), "DocumentDependenciesFolder")));
	}

	/**
	 * Returns only the first matching direct child, and no deeper descendants are searched.
	 * getNodeName includes any prefix.
	 */
	static Element child(Element parent, String name) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getNodeName()))
				return (Element) n;
		return null;
	}

	static String text(Element element) {
		// The text of the whole subtree, trimmed. An empty element gives "", not null.
		return element == null ? null : element.getTextContent().trim();
	}

	private static boolean isTrue(Element element) {
		return element != null && "true".equalsIgnoreCase(text(element));
	}

	private static URI toUri(String uri) {
		try {
			return uri == null ? null : new URI(uri);
		} catch (URISyntaxException e) {
			// The message carries the text that failed to parse.
			throw new IllegalArgumentException(uri, e);
		}
	}

	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true); // the store's records are read by their local names
		return factory;
	}
}
