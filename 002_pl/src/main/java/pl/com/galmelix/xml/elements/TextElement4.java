package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

public class TextElement4 extends AbstractSignatureElement {

	private static final String[] strings;
	public static final String elementName;

	static {
		String[] values = new String[3];
		String data = "";
		int dataLength = data.length();
		int off = -1;
		int i = 0;
		int len = 33;
		int key = 26;

		do {
			char[] chars = data.substring(++off, off + len).toCharArray();
			int index = 0;

			// every character is masked with the key and a value depending on its position
			do {
				char c = chars[index];
				switch (index % 7) {
					case 0:
						c = (char) (47 ^ key ^ c);
						break;

					case 1:
						c = (char) (54 ^ key ^ c);
						break;

					case 2:
						c = (char) (75 ^ key ^ c);
						break;

					case 3:
						c = (char) (3 ^ key ^ c);
						break;

					case 4:
						c = (char) (95 ^ key ^ c);
						break;

					case 5:
						c = (char) (75 ^ key ^ c);
						break;

					default:
						c = (char) (29 ^ key ^ c);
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
		elementName = strings[2];
	}

	// Constructors -------------------------------------------------------------------------------

	/** Creates a new instance of TextElement4 */
	public TextElement4() {
	}

	/**
	 * Public constructor to provide custom prefix.
	 *
	 * @param prefix the prefix
	 */
	public TextElement4(String prefix) {
		this.prefix = prefix;
	}

	// Public methods -----------------------------------------------------------------------------

	/** Encodes this element. */
	public byte[] encode(String pass2, String charset) {
		return encodeSegment(strings[1], pass2, charset);
	}

	/**
	 * @param node the node to read
	 * @return a new instance of TextElement4
	 * @throws XmlException if the node has another name
	 */
	public static TextElement4 parse(Node node) throws XmlException {
		int[] keys = AbstractMessage.getKeyTable();

		if (!node.getLocalName().equals(strings[2]))
			throw new XmlException(strings[0]);

		TextElement4 e = new TextElement4();

		e.setNode(node);

		Node n = node.getChildNodes().item(0);
		if (keys == null && n != null)
			e.setPrefix(XmlSerializer.passThrough(n.getNodeValue()));
		else
			e.setPrefix("");
		return e;
	}

}
