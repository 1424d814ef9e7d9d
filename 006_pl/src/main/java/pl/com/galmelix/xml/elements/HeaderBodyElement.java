/*
 * Converts between a DOM node and an element made of a header child and a body list child, and
 * writes that element back as bytes. parse routes each child by its local name into
 * HeaderElement.parse or ElementListJ.parse. encode writes labels[3], then the serialized header
 * and body, then labels[2] into one XmlWriter buffer. Every tag name used by both methods comes
 * from the labels table that the static initializer builds when the class loads.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class HeaderBodyElement extends XmlNodeBase {
	public ElementListJ getBody() {
		return body;
	}

	public void setBody(ElementListJ body) {
		this.body = body;
	}

	protected HeaderElement header = null;
	protected ElementListJ body = null;

	
	public HeaderElement getHeader() {
		return header;
	}

	public void setHeader(HeaderElement header) {
		this.header = header;
	}

	/**
	 * Header and body are dereferenced without a check, so both must be set before calling. The
	 * tabulation prefixes this element's own lines and is passed unchanged to both children, and
	 * the base-class valid flag goes to writePrefixed together with the first label.
	 */
	public byte[] encode(String tabulation, String encoding, String version) {
		XmlWriter writer = new XmlWriter(encoding, version);
		writer.writePrefixed(tabulation + labels[3], valid);
		writer.writeRawBytes(header.serialize(tabulation, encoding + "", version));
		writer.writeRawBytes(body.serialize(tabulation, encoding + "", version));
		writer.writeOpenTag(tabulation + labels[2]);
		return writer.getOutput();
	}
	
	/**
	 * Each child is parsed with the same line index as this node. A child whose name matches
	 * neither label is ignored. If a name repeats, the later child replaces the earlier one, and a
	 * missing child leaves its field null.
	 */
	public static HeaderBodyElement parse(Node node, int line) throws XmlException {
		HeaderBodyElement value = new HeaderBodyElement();
		value.setNode(node);
		value.setIndex(line);
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Nodes with no local name, such as text or comment nodes, are skipped so that equals
			// is never called on null.
			if (children.item(i).getLocalName() == null) {
				continue;
			}
			if (children.item(i).getLocalName().equals(labels[0])) {
				value.setHeader(HeaderElement.parse(children.item(i), line));
			}
			if (children.item(i).getLocalName().equals(labels[1])) {
				value.setBody(ElementListJ.parse(children.item(i), line));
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
		char chunkLength = (char)12;
		int position = -1;
		decode:
		while (true) {
			int key = 80;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int salt;
					switch (index % 7) {
					case 0:
						salt = 32;
						break;
					case 1:
						salt = 17;
						break;
					case 2:
						salt = 50;
						break;
					case 3:
						salt = 10;
						break;
					case 4:
						salt = 59;
						break;
					case 5:
						salt = 125;
						break;
					default:
						salt = 101;
						break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ salt));
					index++;
				} while (index < chars.length);
				String label = new String(chars).intern();
				// Stage -1 stores the chunks of the first packed string, and the char after each
				// chunk gives the next chunk's length. When that string ends, the second one is
				// read with key 102 as stage 0 until it too runs out.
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
					chunkLength = (char)9;
					position = -1;
					break;
				}
				key = 102;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				stage = 0;
			}
		}
		labels = decoded;
		elementName = labels[2];
	}
}
