package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

/**
 * Element with a text value and one attribute
 *
 */
public class KeyValueElement extends AbstractEnvelopeSealer {
	/**
	 * Element name written when encoding
	 */
	public static final String TAG;
	private String value2;

	private static final String[] strings;

	static {
		String[] decoded = new String[5];
		int count = unpack("", 4, 58, decoded, 0);
		unpack("", 35, 107, decoded, count);
		strings = decoded;
		TAG = strings[1];
	}

	/**
	 * Construct for XML parsing
	 */
	public KeyValueElement() {}

	/**
	 * Construct for building XML tree
	 *
	 * @param key - text of the element
	 * @param value - attribute value
	 */
	public KeyValueElement(	final String key, final int value) {
		super.value = key;
		value2 = Integer.toString(value);
		}

	/**
	 * Getter
	 *
	 * @return attribute value
	 */
	public String getValue2() { return value2;}
	/**
	 * setter
	 *
	 * @param value - attribute value
	 */
	public void setValue2(final String value) { value2 = value; }

	@SuppressWarnings("nls")
	public byte[] encode(final String prefix, final String ns) {
		XmlWriter result = new XmlWriter(prefix, ns); //$NON-NLS-1$ //$NON-NLS-2$
		String sessionId = SignerBase.getSessionKey();
		result.writeIndented(strings[1]); //$NON-NLS-1$;
		String text = value2;
		if (sessionId == null) {
			if (value2 != null)
				result.writeAttribute(strings[4], value2); //$NON-NLS-1$
			result.writeBlankLine(super.dirty); //$NON-NLS-1$;
			text = value;
		}
		if (text != null)
			result.writeEscaped(value);
		result.writeOpenTag(strings[1]); //$NON-NLS-1$;
		return result.getOutput();
	}

	/**
	 * Creates KeyValueElement from XML node
	 *
	 * @param node XML node
	 * @return created KeyValueElement object
	 * @throws XmlEngineException if the XML node name does not match
	 */
	@SuppressWarnings("nls")
	public static KeyValueElement fromNode(final Node node) throws XmlEngineException {
		String sessionId = SignerBase.getSessionKey();
		if (!node.getLocalName().equals(strings[2]))
			throw new XmlEngineException(strings[3]); //$NON-NLS-1$

		KeyValueElement object = new KeyValueElement();
		object.setNode(node);
		NamedNodeMap attributes = node.getAttributes();
		Node attr = attributes.getNamedItem(strings[0]); //$NON-NLS-1$
		// with a session key present the text is read from the attribute node
		Node source = attr;
		if (sessionId == null) {
			if (attr != null)
				object.setValue2(attributes.getNamedItem(strings[4]).getNodeValue()); //$NON-NLS-1$
			source = node;
		}
		Node child = source.getChildNodes().item(0);
		if (sessionId == null && child != null)
			object.setValue(XmlSerializer.passThrough(child.getNodeValue()));
		else
			object.setValue(""); //$NON-NLS-1$
		return object;
	}

	/**
	 * Unpacks length-prefixed, XOR-masked strings into {@code target} starting at {@code index}.
	 *
	 * @return index of the next free slot
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
		int length = firstLength;
		int position = 0;
		while (true) {
			char[] chars = packed.substring(position, position + length).toCharArray();
			int k = 0;
			do {
				chars[k] = (char) (chars[k] ^ (key ^ maskAt(k)));
				k++;
			} while (k < chars.length);
			target[index++] = new String(chars).intern();
			position += length;
			if (position >= packed.length()) {
				return index;
			}
			length = packed.charAt(position);
			position++;
		}
	}

	private static int maskAt(int position) {
		switch (position % 7) {
			case 0:
				return 87;
			case 1:
				return 32;
			case 2:
				return 82;
			case 3:
				return 114;
			case 4:
				return 40;
			case 5:
				return 51;
			default:
				return 59;
		}
	}
}
