/*
 * Wraps an XML element's text as an option value and can serialise it through the inherited
 * buildEnvelope. A shared LOOKUP table, built once in the static initializer, supplies the element
 * name, the error message and the buildEnvelope argument. parse validates the local name and
 * copies the first child's text only when SignerBase reports no session key.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

public class TextOption extends AbstractEnvelopeSealer {

	public static final String NAME;

	private static final String[] LOOKUP;

	// Decodes the string table from a packed, length-prefixed string
	static {
		String[] strings = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Length of the first segment. There is a single part, so the loop ends as soon as the
		// packed text is used up.
		char segmentLength = 19;
		int position = -1;
		int key = 33;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 115;
						break;
					case 1:
						mask = 15;
						break;
					case 2:
						mask = 98;
						break;
					case 3:
						mask = 81;
						break;
					case 4:
						mask = 78;
						break;
					case 5:
						mask = 11;
						break;
					default:
						mask = 59;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			break;
		}
		LOOKUP = strings;
		NAME = LOOKUP[0];
	}

	public byte[] encode(String id, String pbKey) {
		return buildEnvelope(LOOKUP[2], id, pbKey);
	}

	/**
	 * Sets the inherited value field directly with no node attached, unlike instances built by
	 * parse.
	 */
	public TextOption(String text) {
		value = text;
	}

	public TextOption() {
	}

	public static TextOption parse(Node node) throws XmlEngineException {
		String id;
		id = SignerBase.getSessionKey();
		if (!(node.getLocalName().equals(LOOKUP[0]))) 
			throw new XmlEngineException(LOOKUP[1]);           
		TextOption textoption = new TextOption();
		textoption.setNode(node);
		Node node1 = node.getChildNodes().item(0);
		// A session key and a missing child both give an empty value instead of the element's
		// text.
		if (id != null || node1 == null) {
			textoption.setValue("");
		} else {
			try {
				textoption.setValue(XmlSerializer.passThrough(node1.getNodeValue()));
			} catch (XmlEngineException e) {
				// toThrow hands back the same exception, so the original is rethrown unchanged.
				throw toThrow(e);
			}
		}
		return textoption;
	}

    private static XmlEngineException toThrow(XmlEngineException
			xmlenginexception) {
		return xmlenginexception;
	}
}
