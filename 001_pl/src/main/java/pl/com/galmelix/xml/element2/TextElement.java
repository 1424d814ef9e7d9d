package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

/**
 * Simple element holding only a text value
 *
 */
public class TextElement extends AbstractEnvelopeSealer {
	/**
	 * Element name written when encoding
	 */
	public static final String TAG;

	private static final String[] strings;

	static {
		String[] decoded = new String[3];
		unpack("", 9, 79, decoded, 0);
		strings = decoded;
		TAG = strings[1];
	}

	public byte[] encode(final String prefix, final String ns) {
		return buildEnvelope(TAG, prefix, ns);
	}

	/**
	 * Creates TextElement <br>
	 * &lt;tag&gt;myvalue&lt;/tag&gt;
	 *
	 * @param value - node value
	 */
	public TextElement(final String value) {
		super.value = value;
		}

	/**
	 * Construct for parsing
	 */
	public TextElement() {}

	/**
	 * Parses TextElement from XML
	 *
	 * @param node - input XML
	 * @return TextElement object
	 * @throws XmlEngineException - if node has wrong name
	 */
	public static TextElement fromNode(final Node node) throws XmlEngineException {
		String sessionId = SignerBase.getSessionKey();
		if (!node.getLocalName().equals(strings[0]))
			throw new XmlEngineException(strings[2]);

		TextElement object = new TextElement();
		object.setNode(node);
		Node child = node.getChildNodes().item(0);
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
				return 108;
			case 1:
				return 25;
			case 2:
				return 48;
			case 3:
				return 13;
			case 4:
				return 17;
			case 5:
				return 86;
			default:
				return 25;
		}
	}
}
