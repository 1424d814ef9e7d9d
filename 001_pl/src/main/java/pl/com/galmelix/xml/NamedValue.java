/*
 * Holds a label and a value read from a DOM element. fromNode takes the label from the element's
 * first child node and the value, lowercased, from an attribute named by the string table. value
 * starts as an empty string and keeps it when that attribute is missing, while label starts null.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public class NamedValue extends NodeBase {
	private String value = "";
	private String label = null;

	private static final String[] STRINGS;

	// Unpacks the encoded string table.
	static {
		String[] strings = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001c';
		int pos = -1;
		while (true) {
			pos++;
			strings[count++] = decode(packed.substring(pos, pos + chunkLength));
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		STRINGS = strings;
	}

	/**
	 * XORs each char with 49 ^ mask, with the mask cycling through seven fixed values by position.
	 */
	private static String decode(String chunk) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 76;
				break;
			case 1:
				mask = 40;
				break;
			case 2:
				mask = 6;
				break;
			case 3:
				mask = 76;
				break;
			case 4:
				mask = 96;
				break;
			case 5:
				mask = 34;
				break;
			default:
				mask = 48;
				break;
			}
			chars[index] = (char) (chars[index] ^ (49 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public String getValue() {
		return value;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * A node without a local name, such as one built by a parser that is not namespace-aware, is
	 * rejected with XmlEngineException. The element is expected to have at least one child,
	 * because item(0) returns null when it has none.
	 */
	public static NamedValue fromNode(Node node) throws Exception {
		if (node.getLocalName() != null) {
			NamedValue nv = new NamedValue();
			Node attr = node.getAttributes().getNamedItem(STRINGS[1]);
			Node child = node.getChildNodes().item(0);

			nv.setLabel(child.getNodeValue());

			if (attr != null) {
				nv.setValue(attr.getNodeValue().toLowerCase());
			}

			return nv;
		} else {
			throw new XmlEngineException(STRINGS[0]);
		}
	}
}
