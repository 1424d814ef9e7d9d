package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature3.ElementSerializer;

public class PairNode extends ElementSerializer {
	private String value;
	public static final String tagName;
	private static final String[] names;

	static {
		// Decodes the string table from two packed blocks of length-prefixed segments
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\u000b';
		int key = 122;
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
					mask = 81;
					break;
				case 1:
					mask = 121;
					break;
				case 2:
					mask = 95;
					break;
				case 3:
					mask = 59;
					break;
				case 4:
					mask = 93;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 93;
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
			segmentLength = '\u0004';
			key = 7;
			position = -1;
		}
		names = decoded;
		tagName = names[0];
	}

	public PairNode(String content, int number) {
		header = content;
		value = Integer.toString(number);
	}

	public PairNode() {

	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public byte[] encode(String prefix, String namespace) {
		XmlWriter w = new XmlWriter(prefix, namespace);

		w.writeIndented(names[0]);
		if (value != null) {
			w.writeAttribute(names[3], value);
		}

		w.writeBlankLine(active);
		if (header != null) {
			w.writeEscaped(header);
		}

		w.writeOpenTag(names[0]);

		return w.getOutput();
	}

	public static PairNode fromNode(Node node) throws XmlException {
		try {
			if (node.getLocalName().equals(names[2])) {
				PairNode pair = new PairNode();
				pair.setNode(node);
				NamedNodeMap map = node.getAttributes();
				Node n = map.getNamedItem(names[4]);

				if (n != null) {
					pair.setValue(map.getNamedItem(names[3]).getNodeValue());
				}

				n = node.getChildNodes().item(0);
				pair.setHeader(n != null ? DomSerializer.identity(n.getNodeValue()) : "");

				return pair;
			} else {
				throw new XmlException(names[1]);
			}
		} catch (XmlException e) {
			throw passThrough(e);
		}
	}

	private static XmlException passThrough(XmlException e) {
		return e;
	}
}
