package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class AttributeElement extends AbstractEncryptor {
	public static final String elementName;
	private String value;
	private static final String[] strings;

	static {
		String[] decoded = new String[5];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		int partLength = '\u0004';
		int offset = -1;
		int key = 93;
		boolean lastSource = false;
		// each part of the source is XOR-decoded with a seven-value cycle combined with the key
		while (true) {
			offset++;
			char[] chars = source.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 11;
					break;
				case 1:
					mask = 68;
					break;
				case 2:
					mask = 72;
					break;
				case 3:
					mask = 1;
					break;
				case 4:
					mask = 38;
					break;
				case 5:
					mask = 58;
					break;
				default:
					mask = 62;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += partLength) < sourceLength) {
				partLength = source.charAt(offset);
				continue;
			}
			if (lastSource) {
				break;
			}
			// the remaining strings come from a second source with its own key
			source = "";
			sourceLength = "".length();
			partLength = '\u0006';
			offset = -1;
			key = 96;
			lastSource = true;
		}
		strings = decoded;
		elementName = strings[4];
	}

public byte[] encode(String m, String n) {
	int k = RuntimeFlags.writeMode();
	XmlWriter w = new XmlWriter(m, n);
	w.writeIndented(strings[3]);
	String next = value;
	// the attribute and the blank line are only written for a non-zero write mode
	if (k != 0) {
		if (next != null)
			w.writeAttribute(strings[0], value);
		w.writeBlankLine(lineBreak);
		next = header;
	}
	if (next != null)
		w.writeEscaped(this.header);
	w.writeOpenTag(strings[4]);
	return w.getOutput();
}
public String getValue() {
	return value;
}
public void setValue(String value) {
	this.value = value;
}
public AttributeElement(String h, int v) {
	this.header = h;
	this.value = Integer.toString(v);
}
public AttributeElement() {
}
public static AttributeElement parse(Node n) throws XmlException {
	int flag = RuntimeFlags.mode();
	if (n.getLocalName().equals(strings[4])) {
		AttributeElement attrElem = new AttributeElement();
		attrElem.setNode(n);
		NamedNodeMap attrs = n.getAttributes();
		Node attr = attrs.getNamedItem(strings[2]);
		// a non-zero mode reads the child text from the attribute node instead of the element
		Node source = attr;
		if (flag == 0) {
			if (attr != null) {
				attrElem.setValue(attrs.getNamedItem(strings[2]).getNodeValue());
			}
			source = n;
		}
		Node c = source.getChildNodes().item(0);
		if (flag == 0 && c != null) {
			attrElem.setHeader(XmlSerializer.passThrough(c.getNodeValue()));
			return attrElem;
		}
		attrElem.setHeader("");
		return attrElem;
	}
	throw new XmlException(strings[1]);
}
}
