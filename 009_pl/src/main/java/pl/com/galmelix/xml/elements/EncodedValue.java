/*
 * Wraps a DOM element whose local name equals the table entry also published as typeName. It
 * stores the node, and the first child's text as the key name, through inherited setters. parse
 * rejects any other element with an XmlException carrying a table message. serialize gives a third
 * entry, the data and the key to the inherited encryptBytes. The static initializer must complete
 * first, since both methods index the table it builds.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.engine.AbstractXmlEngine;

/**
 * Class wrapper for Node representing encoded value
 */
public class EncodedValue extends AbstractXmlEngine {
	private static final String[] strings;
	public static final String typeName;

	public EncodedValue() {
	}

	public byte[] serialize(String data, String key) {
		String wholeContent = strings[0].toString();
		return encryptBytes(wholeContent, data, key);
	}

	public static EncodedValue parse(Node node) throws XmlException {
		if (node.getLocalName().equals(strings[1])) {
			EncodedValue binaryValue = new EncodedValue();
			binaryValue.setNode(node);
			// Only the first child is read; any further text or element children are ignored.
			Node item = node.getChildNodes().item(0);
			if (item == null) {
				binaryValue.setKeyName("");
			} else {
				binaryValue.setKeyName(XmlSerializer.passThrough(item.getNodeValue()));
			}
			return binaryValue;
		} else {
			throw new XmlException(strings[2].toString());
		}
	}

	static {
		// Decodes the length-prefixed, XOR-masked string table
		int[] masks = { 86, 90, 66, 84, 102, 5, 42 };
		String[] decoded = new String[3];
		int index = 0;
		String string = "";
		int length = string.length();
		char delta = '\r';
		int beforeValue = -1;
		while (true) {
			beforeValue++;
			String part = string.substring(beforeValue, beforeValue + delta);
			char[] c = part.toCharArray();
			int v = 0;
			do {
				c[v] = ((char) (c[v] ^ (10 ^ masks[v % 7])));
				v++;
			} while (v < c.length);
			String result = new String(c).intern();
			decoded[(index++)] = result;
			beforeValue += delta;
			if (beforeValue < length)
				delta = string.charAt(beforeValue);
			else {
				strings = decoded;
				typeName = strings[1].toString();
				break;
			}
		}
	}
}
