/*
 * Reads an XML element into a TransformBase value holding its first child's text, and writes it
 * back through TransformBase.build. The static block's string table supplies the element name, the
 * output tag and the error message.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class EncryptingAlgorithm extends TransformBase {
	public static final String elementName;
	private static final String[] strings;

	// Decodes the class's string table from its packed form.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 19;
		int pos = -1;
		// The table has a single part: the key is the constant 6, and the loop stops once no
		// length char follows the last chunk.
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 103;
					break;
				case 1:
					mask = 113;
					break;
				case 2:
					mask = 118;
					break;
				case 3:
					mask = 48;
					break;
				case 4:
					mask = 79;
					break;
				case 5:
					mask = 15;
					break;
				default:
					mask = 73;
					break;
				}
				chars[index] = (char) (chars[index] ^ (6 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
		elementName = strings[0];
	}

	/**
	 * Sets the value directly and leaves the node unset, unlike decode.
	 */
	public EncryptingAlgorithm(String hash) {
		super.value = hash;
	}

	public byte[] encodeXML(String newline, String document) {
		return super.build(strings[1], newline, document);
	}

	public EncryptingAlgorithm() {
	}

	public static EncryptingAlgorithm decode(Node node) throws XmlException {
		boolean enabled = DataObject.isEnabled();
		if (node.getLocalName().equals(elementName)) {
			EncryptingAlgorithm hash = new EncryptingAlgorithm();
			hash.setNode(node);
			Node child = node.getChildNodes().item(0);
			// A missing child or a disabled DataObject yields an empty value, never null.
			if (enabled && child != null) {
				String value = XmlSerializer.passThrough(child.getNodeValue());
				hash.setValue(value);
			} else {
				hash.setValue("");
			}
			return hash;
		}
		// Any other local name raises XmlException with a message from the table.
		throw new XmlException(strings[2]);
	}
}
