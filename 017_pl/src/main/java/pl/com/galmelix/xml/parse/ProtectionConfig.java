/*
 * Holds one protection configuration read from and written to XML: parse fills the name and scheme
 * URI from attributes and each optional part from a child element chosen by local name, and encode
 * writes the same parts back under the root element in a fixed order. Each part is a separate
 * typed object with its own decode and encodeXML, so this class only dispatches and orders them.
 * getLibraries builds reference wrappers from either the URI map or, failing that, the key store
 * list.
 */
package pl.com.galmelix.xml.parse;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.AbstractResultType;
import pl.com.galmelix.xml.tasks.AttachmentMap;
import pl.com.galmelix.xml.tasks.Attachments;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.GMTTime;
import pl.com.galmelix.xml.tasks.SignatureToCreate;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.SignedDataExport;
import pl.com.galmelix.xml.tasks.TimeStampList;
import pl.com.galmelix.xml.tasks.VerificationProperties;
import pl.com.galmelix.xml.tasks.VerificationResult;

public class ProtectionConfig extends XmlNodeHolder {

	/**
	 * Fixed serialization id, so serialized instances stay readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -3115565775712450887l;

	private URI uri = null;

	private String name = null;

	private Format hashSettings = null;

	private GMTTime keyInfo = null;

	private SignedData transformSettings = null;

	private TimeStampList padding = null;

	private VerificationProperties mode = null;

	private SignatureToCreate ivSettings = null;

	private VerificationResult keyDerivation = null;

	private SignedDataExport macSettings = null;

	private Attachments keyStore = null;

	private AttachmentMap uriMap = null;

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

	public GMTTime getKeyInfo() {
		return keyInfo;
	}

	public void setKeyInfo(GMTTime keyInfo) {
		this.keyInfo = keyInfo;
	}

	public Format getHashSettings() {
		return hashSettings;
	}

	public void setHashSettings(Format hashSettings) {
		this.hashSettings = hashSettings;
	}

	public SignedData getTransformSettings() {
		return transformSettings;
	}

	public void setTransformSettings(SignedData transformSettings) {
		this.transformSettings = transformSettings;
	}

	public SignedDataExport getMacSettings() {
		return macSettings;
	}

	public void setMacSettings(SignedDataExport macSettings) {
		this.macSettings = macSettings;
	}

	public TimeStampList getPadding() {
		return padding;
	}

	public void setPadding(TimeStampList padding) {
		this.padding = padding;
	}

	public VerificationProperties getMode() {
		return mode;
	}

	public void setMode(VerificationProperties mode) {
		this.mode = mode;
	}

	/**
	 * Stored as VerificationResult but returned as its AbstractResultType supertype, so callers
	 * need a cast to reach VerificationResult members.
	 */
	public AbstractResultType getKeyDerivation() {
		return keyDerivation;
	}

	public void setKeyDerivation(VerificationResult keyDerivation) {
		this.keyDerivation = keyDerivation;
	}

	public Attachments getKeyStore() {
		return keyStore;
	}

	public void setKeyStore(Attachments keyStore) {
		this.keyStore = keyStore;
	}

	/**
	 * The URI map takes precedence: when it is set, each entry becomes a wrapper around the mapped
	 * value with the key's ASCII form as id, and the key store is not consulted. With neither set,
	 * the list is empty.
	 */
	public List<ReferenceWrapper> getLibraries() {
		List<ReferenceWrapper> libs = new ArrayList<ReferenceWrapper>();
		if (uriMap != null) {
			Map<URI, URI> map = uriMap.getAttachments();
			// Iteration order follows the map implementation returned by getAttachments.
			for (URI key : map.keySet()) {
				URI value = map.get(key);
				ReferenceWrapper rw = new ReferenceWrapper(value);
				rw.setId(key.toASCIIString());
				libs.add(rw);
			}
		} else if (keyStore != null) {
			for (int i = 0; i < keyStore.getAttachments().size(); i++) {
				URI u = keyStore.getAttachments().get(i);
				String name = "";
				// name is assigned before the URI check, so if that check throws, the stack trace
				// is printed and the loop goes on with the file name already set as id.
				try {
					name = ByteUtils.getFileName(u);
					// only checks that the name is a valid URI
					new URI(ByteUtils.getFileName(u));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				ReferenceWrapper rw = new ReferenceWrapper(u);
				rw.setId(name);
				libs.add(rw);
			}
		}
		return libs;
	}

	public void setUriMap(AttachmentMap uriMap) {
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

	/**
	 * uri, hashSettings and mode are dereferenced without a null check, so they must be set before
	 * encoding; the other parts are written only when present.
	 */
	public byte[] encode(String prefix, String XMLData) {
		XmlWriter writer = new XmlWriter(prefix, XMLData);
		writer.writeIndented(rootElement);
		writer.writeAttribute(name_attribute, name);
		writer.writeAttribute(scheme_attribute, uri.toASCIIString());
		writer.writeBlankLine(active);
		// Child order is fixed: hash, transform, key store, padding, mode, IV, key derivation,
		// MAC; each part renders its own bytes from the same prefix and XML data.
		writer.writeRawBytes(hashSettings.encodeXML(prefix + "", XMLData));
		if (transformSettings != null)
			writer.writeRawBytes(transformSettings.encodeXML(prefix + "", XMLData));
		if (keyStore != null)
			writer.writeRawBytes(keyStore.encodeXML(prefix + "", XMLData));
		if (padding != null)
			writer.writeRawBytes(padding.encodeXML(prefix + "", XMLData));
		writer.writeRawBytes(mode.encodeXML(prefix + "", XMLData));
		if (ivSettings != null)
			writer.writeRawBytes(ivSettings.encodeXML(prefix + "", XMLData));
		if (keyDerivation != null)
			writer.writeRawBytes(keyDerivation.encodeXML(prefix + "", XMLData));

		if (macSettings != null)
			writer.writeRawBytes(macSettings.encodeXML(prefix + "", XMLData));
		writer.writeOpenTag(rootElement);

		return writer.getOutput();
	}

	/**
	 * Attributes are optional: a missing scheme or name leaves that field null, while a scheme
	 * that is not a valid URI makes the URI constructor throw URISyntaxException.
	 */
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
		// Dispatch is by local name only, so the namespace is not checked; unknown elements and
		// nodes without a local name are skipped, and a repeated element overwrites the earlier
		// one.
		for (int i = 0; i < cl.getLength(); i++) {
			if (cl.item(i).getLocalName() != null) {
				if (cl.item(i).getLocalName().equals(hashSettingsElement))
					cs.setHashSettings(Format.decode(cl.item(i)));
				else if (cl.item(i).getLocalName().equals(transformSettingsElement))
					cs.setTransformSettings(SignedData.decode(cl.item(i)));
				else if (cl.item(i).getLocalName().equals(uriMapElement))
					cs.setUriMap(AttachmentMap.decode(cl.item(i)));
				else if (cl.item(i).getLocalName().equals(keyStoreElement))
					cs.setKeyStore(Attachments.decode(cl.item(i)));
				else if (cl.item(i).getLocalName().equals(paddingElement))
					cs.setPadding(TimeStampList.decode(cl.item(i)));
				else if (cl.item(i).getLocalName().equals(modeElement))
					cs.setMode(VerificationProperties.decode(cl.item(i)));
				else if (cl.item(i).getLocalName().equals(keyDerivationElement))
					cs.setKeyDerivation(VerificationResult.decode(cl.item(i)));
				else if (cl.item(i).getLocalName().equals(macSettingsElement))
					cs.setMacSettings(SignedDataExport.decode(cl.item(i)));
				else if (cl.item(i).getLocalName().equals(ivSettingsElement))
					cs.setIvSettings(SignatureToCreate.decode(cl.item(i)));
			}
		}

		// length was read before the loop, so only a node with no children fails; a node whose
		// children match nothing still returns with all parts null.
		if (length == 0) {
			throw new Exception(errorMessage);
		}
		return cs;
	}

	public SignatureToCreate getIvSettings() {
		return ivSettings;
	}

	public void setIvSettings(SignatureToCreate ivSettings) {
		this.ivSettings = ivSettings;
	}

	// Restores an obfuscated string constant.
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		// Each char is XORed with one of five keys picked by i % 5; index 9 gives 9 % 5 = 4 and
		// the default key 126. Running the same pass twice gives back the input.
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
		// Interning makes equal results share the pooled String instance.
		return new String(chars).intern();
	}
}
