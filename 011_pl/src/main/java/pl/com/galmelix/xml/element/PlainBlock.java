/*
 * Rebuilds five interned name strings at class load and takes the fourth as the element's tag
 * name. It fills the inherited key-info or encoded-data field from a DOM node's children.
 * buildBytes passes the third name to the inherited buildMessage.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class PlainBlock extends AbstractEnvelope {

	public static final String tagName;
	private static final String[] names;

	static {
		String[] result = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// After the first segment, each length is read from the character that follows the
		// previous segment. The first part uses 12 and mask 111, and the second packed string uses
		// 13 and mask 2.
		char segmentLength = 12;
		int pos = -1;
		int mask = 111;
		boolean secondPart = false;
		while (true) {
			char[] chars = packed.substring(++pos, pos + segmentLength).toCharArray();
			int index = 0;
			// each character is XORed with the part's mask and a key that repeats every seven characters
			do {
				int step;
				switch (index % 7) {
				case 0:
					step = 74;
					break;
				case 1:
					step = 51;
					break;
				case 2:
					step = 14;
					break;
				case 3:
					step = 79;
					break;
				case 4:
					step = 36;
					break;
				case 5:
					step = 41;
					break;
				default:
					step = 33;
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
				segmentLength = 13;
				pos = -1;
				mask = 2;
				secondPart = true;
			} else {
				break;
			}
		}
		names = result;
		tagName = names[3];
	}

	public byte[] buildBytes(String keyInfoNS, String keyInfoNSPrefix) {
		return buildMessage(names[2], keyInfoNS, keyInfoNSPrefix);
	}

	public static PlainBlock parse(Node node) throws XmlException {
		PlainBlock element = new PlainBlock();
		// Only a disabled flag triggers the scan; with the flag enabled, the result carries no
		// payload, so buildMessage writes no payload bytes for it.
		boolean disabled = AbstractEnvelope.isDisabled();
		element.setNode(node);
		NodeList children = node.getChildNodes();
		if (disabled) {
			// only the first recognised child is taken
			for (int idx = 0; idx < children.getLength(); ++idx) {
				String localName = children.item(idx).getLocalName();
				if (localName == null) {
					continue;
				}
				// Matching is on the local name alone, so a child with that name is accepted
				// whatever its namespace.
				if (localName.equals(names[1])) {
					element.setKeyInfo(UriResource.fromNode(children.item(idx)));
					break;
				}
				if (localName.equals(names[0])) {
					element.setEncryptedData(EncodedDataElement.fromNode(children.item(idx)));
					break;
				}
			}
		}
		if (children.getLength() == 0) {
			throw new XmlException(names[4]);
		}
		return element;
	}

}
