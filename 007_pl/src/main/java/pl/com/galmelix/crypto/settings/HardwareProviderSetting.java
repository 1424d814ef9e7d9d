/*
 * Holds up to three child settings of one XML element: a CipherSettings2, a ResourceLocation and a
 * MacSettings. parse reads them from a DOM node and toXml writes two of them back as bytes. A
 * static initializer builds the PARTS name table. TAG, the element's own name, is its second
 * entry, and PARTS[0] names the ResourceLocation child. How parse reads children depends on
 * Settings.isFlowEnabled() at call time.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.ResourceLocation;

public class HardwareProviderSetting extends XmlNodeBase {

	private CipherSettings2 providerName = null;
	private ResourceLocation keyBuffer = null;
	private MacSettings slot = null;
	public static String TAG;
	private static final String[] PARTS;
	static {
		// decodes the packed element names, each prefixed by its length
		String[] strArr = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first chunk's length is fixed at three, and each later length is read from the
		// character just before its chunk, which the increment at the top of the loop skips.
		int c = 3;
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + c)
					.toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0: {
					key = 101;
					break;
				}
				case 1: {
					key = 80;
					break;
				}
				case 2: {
					key = 50;
					break;
				}
				case 3: {
					key = 76;
					break;
				}
				case 4: {
					key = 1;
					break;
				}
				case 5: {
					key = 117;
					break;
				}
				default:
					key = 54;
				}
				// Each character is XORed with 42 ^ key, with the key cycling through seven values
				// by index mod 7; at index 8, 8 % 7 = 1 gives key 80 and a mask of 42 ^ 80 = 122.
				chars[index] = (char) (chars[index] ^ (42 ^ key));
				index++;
			} while (index < chars.length);
			strArr[count++] = new String(chars).intern();
			position += c;
			// Decoding stops once the position reaches the end of the packed text; otherwise the
			// character there gives the next chunk's length.
			if (position >= packedLength) {
				break;
			}
			c = packed.charAt(position);
		}
		PARTS = strArr;
		TAG = PARTS[1];
	}

	public MacSettings getSlot() {
		return slot;
	}

	public void setSlot(MacSettings slot) {
		this.slot = slot;
	}

	public CipherSettings2 getProviderName() {
		return providerName;
	}

	public void setProviderName(CipherSettings2 providerName) {
		this.providerName = providerName;
	}

	public ResourceLocation getKeyBuffer() {
		return keyBuffer;
	}

	public void setKeyBuffer(ResourceLocation keyBuffer) {
		this.keyBuffer = keyBuffer;
	}

	public byte[] toXml(String nsPrefix, String prefix) {
		XmlWriter writer = new XmlWriter(nsPrefix, prefix);
		writer.writePrefixed(TAG, this.valid);
		// providerName and keyBuffer are called directly, so both must be set before serializing.
		writer.writeRawBytes(this.providerName.encrypt(nsPrefix + "", prefix));
		writer.writeRawBytes(this.keyBuffer.encode(nsPrefix + "", prefix));
		writer.writeOpenTag(TAG);
		return writer.getOutput();
	}

	public static HardwareProviderSetting parse(Node node) throws XmlException {
		HardwareProviderSetting result = new HardwareProviderSetting();
		boolean flowEnabled = Settings.isFlowEnabled();
		result.setNode(node);
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			String name = nodes.item(i).getLocalName();
			if (!flowEnabled) {
				// without the flag only the first child is examined
				if (name.equals(CipherSettings2.tagName)) {
					result.setSlot(MacSettings.parse(nodes.item(i)));
				}
				break;
			}
			// DOM gives non-element children such as text nodes a null local name, so they are
			// skipped here; a later child with the same name replaces the earlier value, and
			// unknown names are ignored.
			if (name == null) {
				continue;
			}
			if (name.equals(CipherSettings2.tagName)) {
				CipherSettings2 provider = CipherSettings2.parse(nodes.item(i));
				result.setProviderName(provider);
			} else if (nodes.item(i).getLocalName().equals(PARTS[0])) {
				ResourceLocation location = ResourceLocation.parse(nodes
						.item(i));
				result.setKeyBuffer(location);
			} else if (nodes.item(i).getLocalName().equals(MacSettings.tagName)) {
				result.setSlot(MacSettings.parse(nodes.item(i)));
			}
		}
		return result;
	}
}
