/*
 * Converts between a DOM node and an element holding a signature Header and Footer pair, and
 * writes that element back as bytes. parse routes children by local name into Header.parse and
 * Footer.parse. encode writes labels[2], the serialized bytes of both parts and finally labels[3],
 * which is also elementName. All tag names come from the labels table that the static initializer
 * fills when the class loads.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature3.Footer;
import pl.com.galmelix.xml.signature3.Header;

public class PairElement extends XmlNodeBase {
	protected Header primary = null;
	protected Footer secondary = null;
	
	/**
	 * The children are serialized without the tabulation argument, so only this element's own
	 * lines get the prefix. Primary and secondary are not null-checked, so both must be set before
	 * calling.
	 */
	public byte[] encode(String tabulation, String encoding, String version) {
		XmlWriter writer = new XmlWriter(encoding, version);
		writer.writePrefixed(tabulation + labels[2], valid);
		writer.writeRawBytes(primary.serialize(encoding + "", version));
		writer.writeRawBytes(secondary.serialize(encoding + "", version));
		writer.writeOpenTag(tabulation + labels[3]);
		return writer.getOutput();
	}
	
	/**
	 * Children are matched by local name, and nameless text or comment nodes are skipped.
	 * Unmatched names are ignored, a repeated name keeps the last match, and a missing child
	 * leaves its field null. Header.parse and Footer.parse receive only the node, not the line
	 * index.
	 */
	public static PairElement parse(Node node, int line) throws XmlException {
		PairElement value = new PairElement();
		value.setNode(node);
		value.setIndex(line);
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getLocalName() == null) {
				continue;
			}
			if (children.item(i).getLocalName().equals(labels[0])) {
				value.setPrimary(Header.parse(children.item(i)));
			}
			if (children.item(i).getLocalName().equals(labels[1])) {
				value.setSecondary(Footer.parse(children.item(i)));
			}
		}
		return value;
	}
	public static final String elementName;
	private static final String[] labels;
	// decodes the obfuscated string table
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = (char)14;
		int position = -1;
		decode:
		while (true) {
			int key = 85;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int salt;
					// The salt cycles through seven constants by index % 7 and is XORed with the
					// current key before it is applied to each char.
					switch (index % 7) {
					case 0:
						salt = 21;
						break;
					case 1:
						salt = 79;
						break;
					case 2:
						salt = 25;
						break;
					case 3:
						salt = 125;
						break;
					case 4:
						salt = 127;
						break;
					case 5:
						salt = 68;
						break;
					default:
						salt = 125;
						break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ salt));
					index++;
				} while (index < chars.length);
				String label = new String(chars).intern();
				// Stage -1 stores the chunks of the first packed string, each next length read
				// from the char after the chunk. When that string ends, the second one is read
				// with key 58 and starting length 12 as stage 0. The table is complete once the
				// second string ends.
				switch (stage) {
				case 0:
					decoded[count++] = label;
					if ((position += chunkLength) < packedLength) {
						chunkLength = packed.charAt(position);
						break;
					}
					break decode;
				default:
					decoded[count++] = label;
					if ((position += chunkLength) < packedLength) {
						chunkLength = packed.charAt(position);
						continue decode;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = (char)12;
					position = -1;
					break;
				}
				key = 58;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				stage = 0;
			}
		}
		labels = decoded;
		elementName = labels[3];
	}
	/**
	 * @return the primary
	 */
	public Header getPrimary() {
		return primary;
	}
	/**
	 * @param primary the primary to set
	 */
	public void setPrimary(Header primary) {
		this.primary = primary;
	}
	/**
	 * @return the secondary
	 */
	public Footer getSecondary() {
		return secondary;
	}
	/**
	 * @param secondary the secondary to set
	 */
	public void setSecondary(Footer secondary) {
		this.secondary = secondary;
	}
}
