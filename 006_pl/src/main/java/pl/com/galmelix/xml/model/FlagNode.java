package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.ElementSerializer;

public class FlagNode extends ElementSerializer {
	public static final String tagName;
	private static final String[] names;
	private boolean enabled = false;

	static {
		// Decodes the string table from two packed blocks of length-prefixed segments
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\u0004';
		int key = 60;
		boolean secondBlock = false;
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 76;
					break;
				case 1:
					mask = 35;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 114;
					break;
				case 4:
					mask = 22;
					break;
				case 5:
					mask = 78;
					break;
				default:
					mask = 61;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += segmentLength) < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			packed = "";
			packedLength = "".length();
			segmentLength = '\u000b';
			key = 102;
			position = -1;
		}
		names = decoded;
		tagName = names[1];
	}

	public boolean isEnabled() {
		return enabled;
	}

	public byte[] encode(String prefix, String namespace) {
		return serializeWith(names[3], prefix, namespace);
	}

	public static FlagNode fromNode(Node node) throws XmlException {
		try {
			if (node.getLocalName().equals(names[1])) {
				FlagNode flagNode = new FlagNode();
				flagNode.setNode(node);
				Node n = node.getChildNodes().item(0);

				if (n == null) {
					flagNode.setHeader(names[2]);
					return flagNode;
				}
				String val = DomSerializer.identity(n.getNodeValue());
				flagNode.setHeader(val);
				if (val.equalsIgnoreCase(names[0])) {
					flagNode.enabled = true;
				} else {
					flagNode.enabled = false;
				}
				return flagNode;
			} else {
				throw new XmlException(names[4]);
			}
		} catch (XmlException e) {
			throw passThrough(e);
		}
	}

	private static XmlException passThrough(XmlException e) {
		return e;
	}
}
