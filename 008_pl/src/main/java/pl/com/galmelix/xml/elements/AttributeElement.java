/*
 * Turns a DOM element into an AttributeElement when its local name matches an entry of the static
 * names table, and rejects any other element with an XmlException. Parsing follows a process-wide
 * mode flag held by ValueElement. With the flag unset, the element may get an AttributeValue from
 * one of its attributes, and its text comes from its own first child. With the flag set, the value
 * is left empty and the initialized state in XmlBase is switched over.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class AttributeElement extends XmlElementBase {
	public static final String keyName;
	public static final String kindName;
	protected AttributeValue attribute;

	public static AttributeElement parse(Node node, int index) throws XmlException {
		// The shared flag is read once here, and every branch below tests this local copy.
		boolean modFlag = ValueElement.getFlag();
		if(node.getLocalName().equals(names[2])) {
			AttributeElement atrElement = new AttributeElement();
			atrElement.setNode(node);
			atrElement.setIndex(index);
			NamedNodeMap map = node.getAttributes();
			Node valueNode = map.getNamedItem(names[4]);
			if(!modFlag) {
				if(null != valueNode) {
					// The AttributeValue is parsed from the attribute named names[1], the string
					// published as keyName, but only when the names[4] attribute exists.
					atrElement.setAttribute(AttributeValue.fromString(map.getNamedItem(names[1]).getNodeValue()));
				}
				// In unset mode the text is always read from the element itself, whichever
				// attribute was found.
				valueNode = node;
			}

			Node childNode = valueNode.getChildNodes().item(0);
			if(!modFlag) {
				if(null != childNode) {
					atrElement.setValue(DomSerializer.identity(childNode.getNodeValue()));
					return atrElement;
				}
			} else {
				// Each call in set mode flips the initialized state, so two calls in a row leave
				// it as it was.
				if(!XmlBase.isInitialized()) {
					XmlBase.setInitialized(true);
				} else {
					XmlBase.setInitialized(false);
				}
			}

			// This is reached in set mode, or in unset mode when the element has no child, so the
			// value becomes the empty string, never null.
			atrElement.setValue("");
			return atrElement;
		}
		throw new XmlException(names[0]);
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	public AttributeValue getAttribute() {
		return attribute;
	}

	public void setAttribute(AttributeValue attribute) {
		this.attribute = attribute;
	}


	private static final String[] names;

	// Decodes the obfuscated name table, stored as two separately keyed parts
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '%';
		int position = -1;
		int seed = 58;
		boolean secondPart = false;
		while (true) {
			position++;
			// Each chunk's length comes from the char that follows it, and the loop runs once for
			// the second part with a new seed before it stops.
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 37;
						break;
					case 1:
						mask = 94;
						break;
					case 2:
						mask = 104;
						break;
					case 3:
						mask = 81;
						break;
					case 4:
						mask = 116;
						break;
					case 5:
						mask = 70;
						break;
					default:
						mask = 58;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\b';
			position = -1;
			seed = 45;
			secondPart = true;
		}
		names = decoded;
		// Both public constants point into the table, so they equal the strings that parse
		// compares against.
		kindName = names[3];
		keyName = names[1];
	}
}
