package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SignatureInfo extends pl.com.galmelix.xml.NodeBase {
	public static final String ELEMENT_NAME;

	// FIELDS
	private SignedInfoItem first = null;
	private SignatureValue second = null;

	public SignedInfoItem getFirst() {
		return this.first;
	}

	public SignatureValue getSecond() {
		return this.second;
	}

	public void setFirst(SignedInfoItem value) {
		this.first = value;
		return;
	}

	public void setSecond(SignatureValue value) {
		this.second = value;
		return;
	}

	/**
	 * Serializes this node. Only one child is written: the second one if it is set,
	 * otherwise the first one.
	 * 
	 * @param indent Prepended to the element names and passed to the child nodes.
	 * @param indentStep Passed to the writer and to the child nodes.
	 * @param lineBreak Characters for line terminator.
	 * @return A serialized {@code SignatureInfo} node as a {@code byte[]} object.
	 */
	public byte[] serialize(String indent, String indentStep, String lineBreak) {
		pl.com.galmelix.xml.NodeBase stack[] = RegistryElement.getRegistry();
		pl.com.galmelix.xml.XmlWriter writer = new pl.com.galmelix.xml.XmlWriter(indentStep, lineBreak);
		writer.writePrefixed(indent + STRINGS[0x0], valid);
		if ((stack != null) && (this.second != null)) {
			writer.writeRawBytes(this.second.serialize(indent, String.valueOf(indentStep), lineBreak));
		} else if (this.first != null) {
			writer.writeRawBytes(this.first.serialize(indent, String.valueOf(indentStep), lineBreak));
		}
		writer.writeOpenTag(indent + STRINGS[0x2]);
		return writer.getOutput();
	}

	public static SignatureInfo parse(Node node, int index) throws pl.com.galmelix.xml.XmlEngineException {
		final pl.com.galmelix.xml.NodeBase stack[] = RegistryElement.getRegistry();
		SignatureInfo result = new SignatureInfo();
		NodeList children = node.getChildNodes();
		String name;
		// Child nodes are matched by their local names.
		for (int childIndex = 0; (stack == null) || (childIndex < children.getLength()); ++childIndex) {
			name = children.item(childIndex).getLocalName();
			if ((stack != null) && (name == null)) {
				continue;
			}
			boolean matches = name.equals(STRINGS[0x3]);
			if (stack != null) {
				if (matches) {
					result.setSecond(SignatureValue.parse(children.item(childIndex), index));
					continue;
				}
				matches = children.item(childIndex).getLocalName().equals(STRINGS[0x1]);
			}
			if (matches) {
				result.setFirst(SignedInfoItem.parse(children.item(childIndex), index));
			}
		}
		return result;
	}

	private static final String STRINGS[];

	// Decodes the string table of this class.
	static {
		String[] strings = new String[0x4];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u000b';
		int position = -1;
		int key = 98;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 83;
					break;
				case 1:
					mask = 115;
					break;
				case 2:
					mask = 65;
					break;
				case 3:
					mask = 4;
					break;
				case 4:
					mask = 41;
					break;
				case 5:
					mask = 6;
					break;
				default:
					mask = 32;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u000b';
			position = -1;
			key = 29;
			lastPart = true;
		}
		STRINGS = strings;
		ELEMENT_NAME = STRINGS[0x2];
	}

}
