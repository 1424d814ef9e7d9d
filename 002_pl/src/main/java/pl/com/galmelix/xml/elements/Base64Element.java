/*
 * Base64Element is an XML signature element whose strings are built once in the static
 * initializer. parse uses them to check a DOM node's local name and to build the error message.
 * encode writes the element through the inherited encodeSegment. parse takes the prefix from the
 * first child's value only when AbstractMessage.getKeyTable returns null.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

public class Base64Element extends AbstractSignatureElement {

	private static final String[] strings;
	public static final String elementName;

	static {
		String[] values = new String[3];
		String data = "";
		int dataLength = data.length();
		int off = -1;
		int i = 0;
		int len = 20;
		int key = 81;

		// Each pass takes the next len characters after off, unmasks them and stores the result
		// interned. The character right after that chunk gives the next chunk's length, and the
		// loop stops once that position is past the end of data.
		do {
			char[] chars = data.substring(++off, off + len).toCharArray();
			int index = 0;

			// every character is masked with the key and a value depending on its position
			do {
				char c = chars[index];
				// The mask constant repeats every 7 characters, so characters 0 and 7 both use 48.
				switch (index % 7) {
					case 0:
						c = (char) (48 ^ key ^ c);
						break;

					case 1:
						c = (char) (88 ^ key ^ c);
						break;

					case 2:
						c = (char) (27 ^ key ^ c);
						break;

					case 3:
						c = (char) (113 ^ key ^ c);
						break;

					case 4:
						c = (char) (46 ^ key ^ c);
						break;

					case 5:
						c = (char) (89 ^ key ^ c);
						break;

					default:
						c = (char) (115 ^ key ^ c);
						break;

				}
				chars[index] = c;
			} while (++index < chars.length);
			values[i++] = new String(chars).intern();
			off += len;
			if (off < dataLength)
				len = data.charAt(off);
			else
				break;
		} while (true);

		strings = values;
		elementName = strings[0];
	}

	// Public methods -----------------------------------------------------------------------------

	/** Encodes this element. */
	public byte[] encode(String pass2, String charset) {
		return encodeSegment(strings[2], pass2, charset);
	}

	/**
	 * @param node the node to read
	 * @return a new instance of Base64Element
	 * @throws pl.com.galmelix.xml.XmlException if the node has another name
	 */
	public static Base64Element parse(Node node) throws XmlException {
		int[] keys = AbstractMessage.getKeyTable();

		if (!node.getLocalName().equals(strings[0]))
			throw new XmlException(strings[1]);

		Base64Element e = new Base64Element();

		e.setNode(node);

		Node n = node.getChildNodes().item(0);
		// The prefix falls back to an empty string when a key table exists or the node has no
		// children.
		if (keys == null && n != null)
			e.setPrefix(XmlSerializer.passThrough(n.getNodeValue()));
		else
			e.setPrefix("");
		return e;
	}

}
