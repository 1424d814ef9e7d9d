package pl.com.galmelix.xml.parse;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class ProtectionConfig extends XmlNodeHolder {

	private static final long serialVersionUID = -3115565775712450887l;

	private URI uri = null;

	private String name = null;

	private HashSettings hashSettings = null;

	private KeyInfo keyInfo = null;

	private ReportTable transformSettings = null;

	private PaddingSettings padding = null;

	private ModeSettings mode = null;

	private IvSettings ivSettings = null;

	private KeyDerivation keyDerivation = null;

	private MacSettings macSettings = null;

	private KeyStoreSettings keyStore = null;

	private UriMapSettings uriMap = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public KeyInfo getKeyInfo() {
		return keyInfo;
	}

	public void setKeyInfo(KeyInfo keyInfo) {
		this.keyInfo = keyInfo;
	}

	public HashSettings getHashSettings() {
		return hashSettings;
	}

	public void setHashSettings(HashSettings hashSettings) {
		this.hashSettings = hashSettings;
	}

	public ReportTable getTransformSettings() {
		return transformSettings;
	}

	public void setTransformSettings(ReportTable transformSettings) {
		this.transformSettings = transformSettings;
	}

	public MacSettings getMacSettings() {
		return macSettings;
	}

	public void setMacSettings(MacSettings macSettings) {
		this.macSettings = macSettings;
	}

	public PaddingSettings getPadding() {
		return padding;
	}

	public void setPadding(PaddingSettings padding) {
		this.padding = padding;
	}

	public ModeSettings getMode() {
		return mode;
	}

	public void setMode(ModeSettings mode) {
		this.mode = mode;
	}

	public KeyDerivationSettings getKeyDerivation() {
		return keyDerivation;
	}

	public void setKeyDerivation(KeyDerivation keyDerivation) {
		this.keyDerivation = keyDerivation;
	}

	public KeyStoreSettings getKeyStore() {
		return keyStore;
	}

	public void setKeyStore(KeyStoreSettings keyStore) {
		this.keyStore = keyStore;
	}

	public List<ReferenceWrapper> getLibraries() {
		List<ReferenceWrapper> libs = new ArrayList<ReferenceWrapper>();
		if (uriMap != null) {
			Map<URI, URI> map = uriMap.getMap();
			for (URI key : map.keySet()) {
				URI value = map.get(key);
				ReferenceWrapper rw = new ReferenceWrapper(value);
				rw.setName(key.toASCIIString());
				libs.add(rw);
			}
		} else if (keyStore != null) {
			for (int i = 0; i < keyStore.getUris().size(); i++) {
				URI u = (URI) keyStore.getUris().get(i);
				String name = "";
				try {
					name = FileUtils.getFileName(u);
					// only checks that the name is a valid URI
					new URI(FileUtils.getFileName(u));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				ReferenceWrapper rw = new ReferenceWrapper(u);
				rw.setName(name);
				libs.add(rw);
			}
		}
		return libs;
	}

	public void setUriMap(UriMapSettings uriMap) {
		this.uriMap = uriMap;
	}

	public static final String rootElement = decode("");

	private static final String errorMessage = decode("");

	private static final String transformSettingsElement = decode("");

	private static final String macSettingsElement = decode("");

	private static final String scheme_attribute = decode("");

	private static final String keyStoreElement = decode("");

	private static final String ivSettingsElement = decode("");

	private static final String paddingElement = decode("");

	private static final String modeElement = decode("");

	private static final String keyDerivationElement = decode("");

	private static final String hashSettingsElement = decode("");

	private static final String uriMapElement = decode("");

	private static final String name_attribute = decode("");

	public byte[] encode(String prefix, String XMLData) {
		XmlWriter writer = new XmlWriter(prefix, XMLData);
		writer.writeIndented(rootElement);
		writer.writeAttribute(name_attribute, name);
		writer.writeAttribute(scheme_attribute, uri.toASCIIString());
		writer.writeEscaped(primarySchemeName);
		writer.writeRawBytes(hashSettings.encode(prefix + "", XMLData));
		if (transformSettings != null)
			writer.writeRawBytes(transformSettings.encode(prefix + "", XMLData));
		if (keyStore != null)
			writer.writeRawBytes(keyStore.encode(prefix + "", XMLData));
		if (padding != null)
			writer.writeRawBytes(padding.encode(prefix + "", XMLData));
		writer.writeRawBytes(mode.encode(prefix + "", XMLData));
		if (ivSettings != null)
			writer.writeRawBytes(ivSettings.encode(prefix + "", XMLData));
		if (keyDerivation != null)
			writer.writeRawBytes(keyDerivation.encode(prefix + "", XMLData));

		if (macSettings != null)
			writer.writeRawBytes(macSettings.encode(prefix + "", XMLData));
		writer.writeOpenTag(rootElement);

		byte[] config2 = writer.toBytes();
		return config2;
	}

	public static ProtectionConfig parse(Node node) throws Exception {
		ProtectionConfig cs = new ProtectionConfig();
		cs.setNode(node);
		NamedNodeMap attr = node.getAttributes();
		if (attr.getNamedItem(scheme_attribute) != null) {
			cs.setUri(new URI(attr.getNamedItem(scheme_attribute).getNodeValue()));
		}
		if (attr.getNamedItem(name_attribute) != null) {
			cs.setName(attr.getNamedItem(name_attribute).getNodeValue());
		}
		NodeList cl = node.getChildNodes();
		int length = cl.getLength();
		for (int i = 0; i < cl.getLength(); i++) {
			if (cl.item(i).getLocalName() != null) {
				if (cl.item(i).getLocalName().equals(hashSettingsElement))
					cs.setHashSettings(HashSettings.parse(cl.item(i)));
				else if (cl.item(i).getLocalName().equals(transformSettingsElement))
					cs.setTransformSettings(ReportTable.parse(cl.item(i)));
				else if (cl.item(i).getLocalName().equals(uriMapElement))
					cs.setUriMap(UriMapSettings.parse(cl.item(i)));
				else if (cl.item(i).getLocalName().equals(keyStoreElement))
					cs.setKeyStore(KeyStoreSettings.parse(cl.item(i)));
				else if (cl.item(i).getLocalName().equals(paddingElement))
					cs.setPadding(PaddingSettings.parse(cl.item(i)));
				else if (cl.item(i).getLocalName().equals(modeElement))
					cs.setMode(ModeSettings.parse(cl.item(i)));
				else if (cl.item(i).getLocalName().equals(keyDerivationElement))
					cs.setKeyDerivation(KeyDerivation.parse(cl.item(i)));
				else if (cl.item(i).getLocalName().equals(macSettingsElement))
					cs.setMacSettings(MacSettings.parse(cl.item(i)));
				else if (cl.item(i).getLocalName().equals(ivSettingsElement))
					cs.setIvSettings(IvSettings.parse(cl.item(i)));
			}
		}

		if (length == 0) {
			throw new Exception(errorMessage);
		}
		return cs;
	}

	public IvSettings getIvSettings() {
		return ivSettings;
	}

	public void setIvSettings(IvSettings ivSettings) {
		this.ivSettings = ivSettings;
	}

	// Restores an obfuscated string constant.
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 59;
				break;
			case 1:
				key = 102;
				break;
			case 2:
				key = 15;
				break;
			case 3:
				key = 49;
				break;
			default:
				key = 126;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
