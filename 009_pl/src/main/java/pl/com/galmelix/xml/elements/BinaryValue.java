/*
 * Wraps a DOM element whose local name matches one entry of a static string table. It keeps the
 * node, and the text of the node's first child as the key name, through setters inherited from
 * AbstractXmlEngine. parse checks the name and builds the wrapper. serialize passes another table
 * entry, with the caller's data and key, to the inherited encryptBytes. The static initializer
 * fills the table and typeName once, before either method can run.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.engine.AbstractXmlEngine;

public class BinaryValue extends AbstractXmlEngine {
	private static final String[] strings;
	public static final String typeName;

	public BinaryValue() {
	}

	public byte[] serialize(String data, String key) {
		String wholeContent = strings[2].toString();
		return encryptBytes(wholeContent, data, key);
	}

	public static BinaryValue parse(Node node) throws XmlException {
		if (node.getLocalName().equals(strings[1])) {
			BinaryValue binaryValue = new BinaryValue();
			binaryValue.setNode(node);
			Node item = node.getChildNodes().item(0);
			// An element with no children gets an empty key name rather than null.
			if (item == null) {
				binaryValue.setKeyName("");
			} else {
				binaryValue.setKeyName(XmlSerializer.passThrough(item.getNodeValue()));
			}
			return binaryValue;
		} else {
			throw new XmlException(strings[0].toString());
		}
	}

	static {
		// Decodes the length-prefixed, XOR-masked string table
		int[] masks = { 56, 38, 53, 9, 86, 22, 10 };
		String[] decoded = new String[3];
		int index = 0;
		String string = "";
		int length = string.length();
		char delta = '\'';
		int beforeValue = -1;
		// Each pass takes delta characters after beforeValue and unmasks them, then reads the next
		// run's length from the character right after the run.
		while (true) {
			beforeValue++;
			String part = string.substring(beforeValue, beforeValue + delta);
			char[] c = part.toCharArray();
			int v = 0;
			do {
				c[v] = ((char) (c[v] ^ (51 ^ masks[v % 7])));
				v++;
			} while (v < c.length);
			String result = new String(c).intern();
			decoded[(index++)] = result;
			beforeValue += delta;
			if (beforeValue < length) {
				delta = string.charAt(beforeValue);
			} else {
				strings = decoded;
				typeName = strings[2].toString();
				break;
			}
		}
	}
}
