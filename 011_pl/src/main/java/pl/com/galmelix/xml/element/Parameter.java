/*
 * Converts between a DOM element and a name/value pair: parse takes the value from a named
 * attribute and the name from the first child node's value, and encode writes them back through an
 * XmlWriter as an element whose attribute holds the value and whose text holds the name. Element
 * and attribute names come from the decodedStrings table, which the static initializer fills when
 * the class loads, before either method can run.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.Attribute2;

public class Parameter extends Attribute2 {
	private String value = null;
	
	public String getValue() {return value;}
	public void setValue(String value) {this.value = value;}
	
	public Parameter(String name, String value) {
		super();
		this.name = name;
		this.value = value;
	}
	
	public Parameter() {
		super();
	}
	
	@Override
	public byte[] encode(String key, String indent) {
		XmlWriter result = new XmlWriter(key, indent);
		
		result.writeIndented(decodedStrings[4]);
		result.writeAttribute(decodedStrings[1], value);
		result.write(valid);

		// A null name writes no text, so the element is emitted with only its attribute.
		if (name != null) {
			result.text(name);
		}
		result.writeOpenTag(decodedStrings[2]);
		
		return result.getOutput();
	}
	
	public static Parameter parse(Node node) throws XmlException {
		Parameter result = new Parameter();
		result.setNode(node);

		NamedNodeMap attributes = node.getAttributes();
		// A missing attribute leaves value null instead of raising an error.
		Node valueNode = attributes.getNamedItem(decodedStrings[3]);
		if (!(valueNode == null)) {
			String valueString = attributes.getNamedItem(decodedStrings[3]).getNodeValue();
			result.setValue(valueString);
		}
		
		NodeList children = node.getChildNodes();
		// item(0) returns null when the element has no children, so the name becomes an empty
		// string, but the check below then throws, so an element without children never produces a
		// result.
		Node name = children.item(0);
		if (!(name == null))
			result.setName(DomSerializer.identity(name.getNodeValue()));
		else
			result.setName("");

		if (children.getLength() == 0) {
			throw new XmlException(decodedStrings[0]);
		}

		return result;
	}
	private static final String[] decodedStrings;

	// decodes the string table from two encoded blocks
	static {
		// Holds one string per decoded block, and the table is published to the final field only
		// after the loop ends.
		String[] strings = new String[5];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char blockSize = ')';
		int position = -1;
		int key = 93;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] c = encoded.substring(position, position + blockSize).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 40;
					break;
				case 1:
					mask = 22;
					break;
				case 2:
					mask = 28;
					break;
				case 3:
					mask = 34;
					break;
				case 4:
					mask = 100;
					break;
				case 5:
					mask = 30;
					break;
				default:
					mask = 50;
					break;
				}
				c[j] = (char) (c[j] ^ (key ^ mask));
				j++;
			} while (j < c.length);

			strings[count++] = new String(c).intern();

			position += blockSize;
			if (position < encodedLength) {
				blockSize = encoded.charAt(position);
			} else if (lastBlock) {
				break;
			} else {
				encoded = "";
				encodedLength = "".length();
				blockSize = '\u0010';
				position = -1;
				key = 48;
				lastBlock = true;
			}
		}
		decodedStrings = strings;
	}
}
