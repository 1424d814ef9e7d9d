/*
 * Converts a DOM element into a boolean holder and back. The static initializer fills a five-entry
 * string table once when the class loads. parse checks a node's local name against that table,
 * stores its first child's text as the inherited value and sets enabled from that text. encode
 * passes one table entry to the inherited envelope builder.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

public class BooleanElement extends AbstractEnvelopeSealer {
	
	/**
	 * Stays false unless parse finds content equal to table entry 0, ignoring case. Nothing else
	 * in this class assigns it.
	 */
	private boolean enabled = false;
	
	private static final String[] strings;
	public static final String ELEMENT_NAME;
	

	public BooleanElement() {
		super();
	}

	public byte[] encode(String lineEnd, String tab) {
		return buildEnvelope(strings[1], lineEnd, tab);
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * A node whose local name differs from ELEMENT_NAME is rejected with an XmlEngineException
	 * carrying table entry 2.
	 */
	public static BooleanElement parse(final Node node) throws XmlEngineException {
		final String flag = Strings.getFlag();
		if (node.getLocalName().equals(BooleanElement.strings[4])) {
			BooleanElement booleanElement = new BooleanElement();
			booleanElement.setNode(node);
			final Node child = node.getChildNodes().item(0);
			// an element without a child node gets the fixed fallback text
			if (flag == null && child == null) {
				booleanElement.setValue(BooleanElement.strings[3]);
				return booleanElement;
			}
			String xmlContent = XmlSerializer.passThrough(child.getNodeValue());
			booleanElement.setValue(xmlContent);
			// When the flag is non-null, the passed-through text is replaced by the fallback text
			// and enabled keeps its default false.
			if (flag != null) {
				booleanElement.setValue(BooleanElement.strings[3]);
				return booleanElement;
			}
			if (xmlContent.equalsIgnoreCase(BooleanElement.strings[0])) {
				booleanElement.enabled = true;
			}
			else {
				booleanElement.enabled = false;
			}
			return booleanElement;
		}
		throw new XmlEngineException(BooleanElement.strings[2]);
	}
	
	/**
	 * The value depends only on index modulo 7, so index 7 gets the same mask as index 0.
	 */
	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 4;
			case 1:
				return 76;
			case 2:
				return 19;
			case 3:
				return 69;
			case 4:
				return 63;
			case 5:
				return 78;
			default:
				return 61;
		}
	}
	
	// Decodes one length-prefixed chunk of the packed string table.
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
	static {
		// Chunks are read left to right. After each chunk, position points at a prefix character
		// whose code is the next chunk's length, and the increment at the top of the loop steps
		// past it. For example, a first chunk of 4 fills positions 0 to 3, the next length sits at
		// 4 and its text starts at 5.
		String[] table = new String[5];
		int count = 0;
		String packed = "";
		int chunkLength = 4;
		int key = 2;
		boolean secondPart = false;
		int position = -1;
		while (true) {
			position++;
			table[count++] = decode(packed.substring(position, position + chunkLength), key);
			if ((position += chunkLength) < packed.length()) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			// The second pass restarts at position 0 with its own packed text, first length and
			// key. It keeps filling the same table until it too runs out.
			packed = "";
			chunkLength = 5;
			key = 118;
			position = -1;
			secondPart = true;
		}
		strings = table;
		ELEMENT_NAME = strings[4];
	}
	
}
