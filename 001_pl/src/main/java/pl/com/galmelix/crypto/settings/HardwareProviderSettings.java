/*
 * Holds one hardware-provider entry that is read from and written back to XML. fromXml walks the
 * child elements of a DOM node and fills a CipherSettings2 name, a ResourceElement key file and an
 * optional MacSettings slot, matched by element local name. serialize rebuilds the element around
 * the bytes of the name and key file. Both methods rely on the tag strings that the static
 * initializer sets when the class loads.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class HardwareProviderSettings extends NodeBase {
	public static String tagName;
	private CipherSettings2 name;
	private ResourceElement keyFile;
	private MacSettings slot;
	/**
	 * Filled once by the static initializer: index 0 becomes tagName for this element, and index 1
	 * is the local name that fromXml matches for the key-file child.
	 */
	private static final String[] tags;
	
	public MacSettings getSlot() {
		return this.slot;
	}
	public void setSlot(final MacSettings slot) {
		this.slot = slot;
	}
	public HardwareProviderSettings() {
		this.name = null;
		this.keyFile = null;
		this.slot = null;
	}
	public CipherSettings2 getName() {
		return this.name;
	}
	public void setName(final CipherSettings2 name) {
		this.name = name;
	}
	public ResourceElement getKeyFile() {
		return this.keyFile;
	}
	public void setKeyFile(final ResourceElement keyFile) {
		this.keyFile = keyFile;
	}
	/**
	 * Output order is the tagName element with the inherited valid flag, then the raw bytes of
	 * name and keyFile, then tagName again to end the element. Both name and keyFile are
	 * dereferenced without checks, so both must be set before calling.
	 */
	public byte[] serialize(final String indent, final String rawMeta) {
		final XmlWriter xmlWriter = new XmlWriter(indent, rawMeta);
		xmlWriter.writePrefixed(HardwareProviderSettings.tagName, this.valid);
		xmlWriter.writeRawBytes(this.name.encrypt(String.valueOf(indent), rawMeta));
		xmlWriter.writeRawBytes(this.keyFile.loadBytes(String.valueOf(indent), rawMeta));
		xmlWriter.writeOpenTag(HardwareProviderSettings.tagName);
		return xmlWriter.getOutput();
	}
	
	/**
	 * Children whose local name is null, such as text and comment nodes, are skipped, and unknown
	 * names are ignored. A repeated child replaces the earlier value, because each setter
	 * overwrites its field.
	 */
	public static HardwareProviderSettings fromXml(final Node node) throws XmlException {
		final HardwareProviderSettings hardwareProviderSettings = new HardwareProviderSettings();
		hardwareProviderSettings.setNode(node);
		final NodeList childNodes = node.getChildNodes();
		int i = 0;
		while (i < childNodes.getLength()) {
			final String localName = childNodes.item(i).getLocalName();
			if (localName != null) {
				if (localName.equals(CipherSettings2.tagName)) {
					hardwareProviderSettings.setName(CipherSettings2.parse(childNodes.item(i)));
				}
				else if (childNodes.item(i).getLocalName().equals(HardwareProviderSettings.tags[1])) {
					hardwareProviderSettings.setKeyFile(ResourceElement.parseResource(childNodes.item(i)));
				}
				else if (childNodes.item(i).getLocalName().equals(MacSettings.tagName)) {
					hardwareProviderSettings.setSlot(MacSettings.parse(childNodes.item(i)));
				}
			}
			++i;
		}
		return hardwareProviderSettings;
	}
	static {
		// decodes the obfuscated tag names, stored as length-prefixed segments
		final String[] decoded = new String[2];
		int count = 0;
		final String s = "";
		final int length2 = s.length();
		char char1 = '\u0010';
		int i = -1;
		while (true) {
			i++;
			final char[] chars = s.substring(i, i + char1).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 31;
						break;
					case 1:
						mask = 22;
						break;
					case 2:
						mask = 60;
						break;
					case 3:
						mask = 125;
						break;
					case 4:
						mask = 69;
						break;
					case 5:
						mask = 59;
						break;
					default:
						mask = 73;
						break;
				}
				chars[n] = (char) (chars[n] ^ (50 ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((i += char1) < length2) {
				char1 = s.charAt(i);
			}
			else {
				break;
			}
		}
		// tags is assigned only after the loop has finished, and tagName copies index 0, so these
		// two steps must stay in this order.
		tags = decoded;
		tagName = HardwareProviderSettings.tags[0];
	}
}
