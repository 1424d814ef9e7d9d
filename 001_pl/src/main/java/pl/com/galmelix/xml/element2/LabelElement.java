/*
 * Converts a DOM element that carries a single piece of text into an object and back. A
 * three-entry string table, filled once by the static initializer, supplies the name parse
 * matches, the name encode passes to the inherited envelope builder and the exception message.
 * parse reads only the node's first child, so any later child nodes are ignored.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

public class LabelElement extends AbstractEnvelopeSealer {

	private static final String strings[];
	public static final String ELEMENT_NAME;
	
	public byte[] encode(String lineSeparator, String tab) {
		return buildEnvelope(LabelElement.strings[0], lineSeparator, tab);
	}

	/**
	 * Returns an element whose value is the passed-through first-child text. It falls back to an
	 * empty value when the flag is non-null or the node has no children. A local name other than
	 * ELEMENT_NAME raises an XmlEngineException.
	 */
	public static LabelElement parse(Node node) throws XmlEngineException {
		final String flag = Strings.getFlag();
		if (node.getLocalName().equals(LabelElement.strings[1])) {
			final LabelElement labelElement = new LabelElement();
			labelElement.setNode(node);
			final Node item = node.getChildNodes().item(0);
			if (flag == null && item != null) {
				labelElement.setValue(XmlSerializer.passThrough(item.getNodeValue()));
				return labelElement;
			}
			labelElement.setValue("");
			return labelElement;
		}
		throw new XmlEngineException(LabelElement.strings[2]);
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 50;
			case 1:
				return 12;
			case 2:
				return 36;
			case 3:
				return 88;
			case 4:
				return 38;
			case 5:
				return 116;
			default:
				return 86;
		}
	}
	
	// Decodes one length-prefixed chunk of the packed string table.
	private static String decode(String chunk) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			// Every character uses the fixed key 81 combined with the position's mask. Applying
			// the same step twice restores the original character.
			chars[index] = (char) (chars[index] ^ (81 ^ mask(index)));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	static {
		// There is a single pass. The first chunk is 7 characters long, and the length of each
		// later chunk is read from the character just before it.
		String[] table = new String[3];
		int count = 0;
		String packed = "";
		int chunkLength = 7;
		int position = -1;
		while (true) {
			position++;
			table[count++] = decode(packed.substring(position, position + chunkLength));
			if ((position += chunkLength) < packed.length()) {
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		strings = table;
		// parse compares a node's local name against this same entry, so the two always agree.
		ELEMENT_NAME = strings[1];
	}
	
}
