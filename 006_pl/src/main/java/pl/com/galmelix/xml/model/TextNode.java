/*
 * Builds a text element from a DOM node and serializes it again. fromNode accepts only a node
 * whose local name equals names[0], keeps the node, and stores its first child's value, passed
 * through DomSerializer.identity, as the header, or an empty string if there is no child. encode
 * passes names[2] to the inherited serializeWith. The static block fills names before either
 * method is used.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class TextNode extends AbstractSerializer {
	public static final String tagName;
	private static final String[] names;
	
	static {
		// Decodes the string table from length-prefixed segments
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\t';
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 7;
					break;
				case 1:
					mask = 3;
					break;
				case 2:
					mask = 16;
					break;
				case 3:
					mask = 57;
					break;
				case 4:
					mask = 103;
					break;
				case 5:
					mask = 68;
					break;
				default:
					mask = 49;
					break;
				}
				// Each char is XORed with 16 combined with a mask picked by its index modulo 7, so
				// the mask pattern repeats every seven chars.
				chars[index] = (char) (chars[index] ^ (16 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// The char after each segment gives the next segment's length.
			if ((position += segmentLength) < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			break;
		}
		names = decoded;
		tagName = names[0];
	}

	public TextNode(String header) {
		this.header = header;
	}

	public TextNode() {

	}

	public static TextNode fromNode(Node node) throws XmlException {
		if (node.getLocalName().equals(names[0])) {
			TextNode textNode = new TextNode();
			textNode.setNode(node);
			Node n = node.getChildNodes().item(0);

			try {
				textNode.setHeader(n != null ? DomSerializer.identity(n.getNodeValue()) : "");
				return textNode;
			} catch (XmlException e) {
				throw passThrough(e);
			}
		} else {
			// Any other local name is rejected here.
			throw new XmlException(names[1]);
		}
	}

	public byte[] encode(String prefix, String namespace) {
		return serializeWith(names[2], prefix, namespace);
	}

	private static XmlException passThrough(XmlException e) {
		return e;
	}
}
