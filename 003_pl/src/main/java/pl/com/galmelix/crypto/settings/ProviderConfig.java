/*
 * Models one hardware provider entry as XML: a name element, a key element read as a URI and an
 * optional slot element. A static initializer decodes the entry tag and key tag names once when
 * the class loads. parse matches child elements against these names and fills the three fields,
 * and serialize writes the entry tag, then the name and key elements with the same prefix.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.ElementUri;

public class ProviderConfig extends XmlNodeHolder {
	private NameConfig nameConfig = null;
	private ElementUri keyConfig = null;
	private SlotConfig slotConfig = null;
	/**
	 * Public so ProviderSettings can recognize entry elements; reading it from there makes this
	 * class's static initializer run first, since the field is not a compile-time constant.
	 */
	public static String entryTag;

	/**
	 * Index 0 holds the entry tag and index 1 the local name of the key element matched in parse.
	 */
	private static final String[] tagNames = new String[2];

	static {
		// The encoded tag names are packed into one string; every segment after the first is preceded by its length.
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 16;
		int r = 0;
		int i = -1;

		while (true) {
			// The pre-increment moves from -1 to 0 on the first pass and afterwards steps over the
			// length character, so after a length char n at position 16 the next segment is read
			// from 17 to 17 + n.
			i++;
			tagNames[r++] = decode(packed.substring(i, i + segmentLength));

			if ((i += segmentLength) >= packedLength) {
				break;
			}

			// The character's numeric value becomes the next segment length.
			segmentLength = packed.charAt(i);
		}

		entryTag = tagNames[0];
	}

	// XOR-decodes one encoded segment; at least the first character is always processed.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;

		do {
			int key;

			// The key cycles with period 7 by position, so position 7 reuses the key of position
			// 0.
			switch (i % 7) {
				case 0:
					key = 26;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 89;
					break;
				case 3:
					key = 59;
					break;
				case 4:
					key = 93;
					break;
				case 5:
					key = 124;
					break;
				default:
					key = 94;
					break;
			}

			// The effective mask is 118 ^ key; at position 0 that is 118 ^ 26 = 108.
			chars[i] = (char) (chars[i] ^ (118 ^ key));
			i++;
		} while (i < chars.length);

		return new String(chars).intern();
	}

	public SlotConfig getSlotConfig() {
		return this.slotConfig;
	}

	public void setSlotConfig(SlotConfig slotConfig) {
		this.slotConfig = slotConfig;
	}

	public NameConfig getNameConfig() {
		return this.nameConfig;
	}

	public void setNameConfig(NameConfig nameConfig) {
		this.nameConfig = nameConfig;
	}

	public ElementUri getKeyConfig() {
		return this.keyConfig;
	}

	public void setKeyConfig(ElementUri keyConfig) {
		this.keyConfig = keyConfig;
	}

	/**
	 * nameConfig and keyConfig are both dereferenced, so both must be set before calling.
	 */
	public byte[] serialize(String prefix, String lineSeparator) {
		XmlWriter xw = new XmlWriter(prefix, lineSeparator);

		xw.writePrefixed(entryTag, this.active);
		xw.writeRawBytes(this.nameConfig.serialize(prefix + "", lineSeparator));
		xw.writeRawBytes(this.keyConfig.serialize(prefix + "", lineSeparator));
		xw.writeOpenTag(entryTag);

		return xw.getOutput();
	}

	public static ProviderConfig parse(Node node) throws XmlException {
		final ProviderConfig providerConfig = new ProviderConfig();

		providerConfig.setNode(node);

		NodeList nodeList = node.getChildNodes();

		for(int i = 0; i < nodeList.getLength(); i++) {
			// Nodes without a local name, such as text and comment nodes, are skipped; unmatched
			// elements are ignored, and a repeated element overwrites the earlier value.
			if (nodeList.item(i).getLocalName() == null) {
				continue;
			} else if (nodeList.item(i).getLocalName().equals(NameConfig.ELEMENT_NAME)) {
				final NameConfig name = NameConfig.parse(nodeList.item(i));

				providerConfig.setNameConfig(name);
			} else if (nodeList.item(i).getLocalName().equals(tagNames[1])) {
				final ElementUri ek = ElementUri.fromNode(nodeList.item(i));

				providerConfig.setKeyConfig(ek);
			} else if (nodeList.item(i).getLocalName().equals(SlotConfig.ELEMENT_NAME)) {
				final SlotConfig slot = SlotConfig.parse(nodeList.item(i));

				providerConfig.setSlotConfig(slot);
			}
		}

		return providerConfig;
	}
}
