package pl.com.galmelix.xml.model3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Reference extends NodeHolder {
	public static final String attrName;
	private String value = null;
	private Child child = null;

	/* Strings storage. Filled when the class is initialised. */
	private static final String[] keys;
	static {
		// Decodes the length-prefixed, XOR-masked string table, read from two encoded parts.
		String[] decoded = new String[5];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = '\u0002';
		int pos = -1;
		int key = 118;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 52;
						break;
					case 1:
						mask = 109;
						break;
					case 2:
						mask = 58;
						break;
					case 3:
						mask = 1;
						break;
					case 4:
						mask = 58;
						break;
					case 5:
						mask = 26;
						break;
					default:
						mask = 126;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < encodedLength) {
				segmentLength = encoded.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			segmentLength = '\u0017';
			pos = -1;
			key = 75;
			lastPart = true;
		}
		keys = decoded;
		attrName = keys[4];
	}

	public Child getChild() {
		return child;
	}

	public void setChild(Child child) {
		this.child = child;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public byte[] render(String prefix, String indentLevel, String newLine) {
		XmlWriter writer = new XmlWriter(indentLevel, newLine);
		String[] cache = BaseElement.getStringCache();
		writer.writeIndented(prefix + keys[3]);
		if (cache != null) {
			if (value != null) {
				writer.writeAttribute(keys[0], value);
			}
			writer.writeBlankLine(modified);
			writer.writeRawBytes(child.render(prefix, indentLevel + "", newLine));
			writer.writeOpenTag(prefix + keys[4]);
		}
		return writer.getOutput();
	}

	public static Reference parse(Node node, int defLogLevel) throws XmlException {
		Reference reference = new Reference();
		reference.setNode(node);
		reference.setIndex(defLogLevel);
		String[] cache = BaseElement.getStringCache();
		NamedNodeMap attributes = node.getAttributes();
		Node valueNode = attributes.getNamedItem(keys[2]);
		Node parentNode = valueNode;
		if (cache != null) {
			if (valueNode != null) {
				reference.setValue(attributes.getNamedItem(keys[2]).getNodeValue());
			}
			parentNode = node;
		}

		NodeList nodeList = parentNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			String nodeName = nodeList.item(i).getLocalName();
			if (cache != null) {
				if (nodeName == null) {
					continue;
				}
				nodeName = nodeList.item(i).getLocalName();
			}
			if (nodeName.equals(keys[1])) {
				Child childContent = Child.parse(nodeList.item(i), defLogLevel);
				reference.setChild(childContent);
				// Only the first matching child is used.
				if (cache != null) {
					return reference;
				}
			}
			if (cache == null) {
				return reference;
			}
		}
		return reference;
	}
}
