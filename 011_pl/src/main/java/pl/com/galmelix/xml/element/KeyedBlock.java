/*
 * Rebuilds five interned name strings at class load and uses them as tag names. It fills the
 * inherited key-info or encoded-data field from a DOM node's children. buildBytes passes the first
 * name to the inherited buildMessage.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class KeyedBlock extends AbstractEnvelope {

	public static final String tagName;
	private static final String[] names;

	static {
		String[] result = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// After the first segment, each segment's length comes from the character that follows the
		// previous one. The first part starts at 21 with mask 2, then a second packed string
		// follows with length 3 and mask 43.
		char segmentLength = 21;
		int pos = -1;
		int mask = 2;
		boolean secondPart = false;
		while (true) {
			char[] chars = packed.substring(++pos, pos + segmentLength).toCharArray();
			int index = 0;
			// each character is XORed with the part's mask and a key that repeats every seven characters
			do {
				int step;
				switch (index % 7) {
				case 0:
					step = 28;
					break;
				case 1:
					step = 107;
					break;
				case 2:
					step = 123;
					break;
				case 3:
					step = 92;
					break;
				case 4:
					step = 6;
					break;
				case 5:
					step = 15;
					break;
				default:
					step = 82;
					break;
				}
				chars[index] ^= mask ^ step;
				index++;
			} while (index < chars.length);
			result[count++] = new String(chars).intern();

			if ((pos += segmentLength) < packedLength) {
				segmentLength = packed.charAt(pos);
			} else if (!secondPart) {
				packed = "";
				packedLength = packed.length();
				segmentLength = 3;
				pos = -1;
				mask = 43;
				secondPart = true;
			} else {
				break;
			}
		}
		names = result;
		tagName = names[2];
	}

	public byte[] buildBytes(String keyInfoNS, String keyInfoNSPrefix) {
		return buildMessage(names[0], keyInfoNS, keyInfoNSPrefix);
	}

	public static KeyedBlock parse(Node node) throws XmlException {
		KeyedBlock element = new KeyedBlock();
		element.setNode(node);
		// The flag is read once, and children are scanned only when it is disabled. With the flag
		// enabled, the returned block has neither payload set.
		boolean disabled = AbstractEnvelope.isDisabled();
		NodeList children = node.getChildNodes();
		if (disabled) {
			// only the first recognised child is taken
			for (int idx = 0; idx < children.getLength(); ++idx) {
				String localName = children.item(idx).getLocalName();
				if (localName == null) {
					continue;
				}
				if (localName.equals(names[3])) {
					element.setKeyInfo(UriResource.fromNode(children.item(idx)));
					break;
				}
				if (localName.equals(names[1])) {
					element.setEncryptedData(EncodedDataElement.fromNode(children.item(idx)));
					break;
				}
			}
		}
		// This check runs after the scan, so a node with no child nodes at all is rejected even
		// when the scan was skipped.
		if (children.getLength() == 0) {
			throw new XmlException(names[4]);
		}
		return element;
	}

}
