/*
 * Converts a DOM element holding a single text value into an object and back. The static
 * initializer fills a three-entry string table once. parse checks the node's local name against
 * entry 1 and copies the first child's passed-through text into the inherited value. encode hands
 * entry 0 to the inherited envelope builder.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

public class NameElement extends AbstractEnvelopeSealer {

	private static final String[] strings;
	public static final String ELEMENT_NAME;
	
	public byte[] encode(String lineSeparator, String tab) {
		return buildEnvelope(NameElement.strings[0], lineSeparator, tab);
	}
	
	public NameElement() {
		super();
	}
	
	/**
	 * Sets the inherited value field directly instead of calling setValue, for code that builds an
	 * element to encode rather than parsing one.
	 */
	public NameElement(String value) {
		super.value = value;
	}
	
	/**
	 * If the flag is non-null or the node has no children, the value becomes the empty string
	 * rather than staying unset.
	 */
	public static NameElement parse(Node node) throws XmlEngineException {
		final String flag = Strings.getFlag();
		if (node.getLocalName().equals(NameElement.strings[1])) {
			final NameElement nameElement = new NameElement();
			nameElement.setNode(node);
			final Node item = node.getChildNodes().item(0);
			if (flag == null && item != null) {
				nameElement.setValue(XmlSerializer.passThrough(item.getNodeValue()));
				return nameElement;
			}
			nameElement.setValue("");
			return nameElement;
		}
		throw new XmlEngineException(NameElement.strings[2]);
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 46;
			case 1:
				return 78;
			case 2:
				return 106;
			case 3:
				return 43;
			case 4:
				return 26;
			case 5:
				return 56;
			default:
				return 7;
		}
	}
	
	// Decodes one length-prefixed chunk of the packed string table.
	private static String decode(String chunk) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			// Each character is combined with key 32 and the mask for its position. Applying the
			// step again recovers the input.
			chars[index] = (char) (chars[index] ^ (32 ^ mask(index)));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	static {
		// A single pass fills three entries. The first chunk has 6 characters, and each later
		// chunk's length is the code of the character before it.
		String[] table = new String[3];
		int count = 0;
		String packed = "";
		int chunkLength = 6;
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
		ELEMENT_NAME = strings[1];
	}
	
}
