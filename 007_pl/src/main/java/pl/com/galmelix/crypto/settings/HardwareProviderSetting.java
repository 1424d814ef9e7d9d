package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.ResourceLocation;

public class HardwareProviderSetting extends XmlNodeBase {

	private ProviderName providerName = null;
	private ResourceLocation keyBuffer = null;
	private SlotSetting slot = null;
	public static String TAG;
	private static final String[] PARTS;
	static {
		// decodes the packed element names, each prefixed by its length
		String[] strArr = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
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
				chars[index] = (char) (chars[index] ^ (42 ^ key));
				index++;
			} while (index < chars.length);
			strArr[count++] = new String(chars).intern();
			position += c;
			if (position >= packedLength) {
				break;
			}
			c = packed.charAt(position);
		}
		PARTS = strArr;
		TAG = PARTS[1];
	}

	public SlotSetting getSlot() {
		return slot;
	}

	public void setSlot(SlotSetting slot) {
		this.slot = slot;
	}

	public ProviderName getProviderName() {
		return providerName;
	}

	public void setProviderName(ProviderName providerName) {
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
		writer.writeBytes2(this.providerName.toXml(nsPrefix + "", prefix));
		writer.writeBytes2(this.keyBuffer.encode(nsPrefix + "", prefix));
		writer.writeElement(TAG);
		return writer.toByteArray();
	}

	public static HardwareProviderSetting parse(Node node) throws XmlException {
		HardwareProviderSetting result = new HardwareProviderSetting();
		boolean z = Settings.isFlowEnabled();
		result.setNode(node);
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			String str = nodes.item(i).getLocalName();
			if (!z) {
				// without the flag only the first child is examined
				if (str.equals(ProviderName.TAG)) {
					result.setSlot(SlotSetting.parse(nodes.item(i)));
				}
				break;
			}
			if (str == null) {
				continue;
			}
			if (str.equals(ProviderName.TAG)) {
				ProviderName provider = ProviderName.parse(nodes.item(i));
				result.setProviderName(provider);
			} else if (nodes.item(i).getLocalName().equals(PARTS[0])) {
				ResourceLocation location = ResourceLocation.parse(nodes
						.item(i));
				result.setKeyBuffer(location);
			} else if (nodes.item(i).getLocalName().equals(SlotSetting.TAG)) {
				result.setSlot(SlotSetting.parse(nodes.item(i)));
			}
		}
		return result;
	}
}
