package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/** Element holding a token, a header and data. */
public class RequestElement extends XmlElement {

	private static final String[] strings;
	public static final String name;

	static {
		String[] values = new String[6];
		String data = "";
		int dataLength = data.length();
		int off = -1;
		int i = 0;
		int len = 25;
		int key = 81;
		boolean secondPart = false;

		do {
			char[] chars = data.substring(++off, off + len).toCharArray();
			int index = 0;

			// every character is masked with the key and a value depending on its position
			do {
				char c = chars[index];
				switch (index % 7) {
					case 0:
						c = (char) (33 ^ key ^ c);
						break;

					case 1:
						c = (char) (12 ^ key ^ c);
						break;

					case 2:
						c = (char) (106 ^ key ^ c);
						break;

					case 3:
						c = (char) (12 ^ key ^ c);
						break;

					case 4:
						c = (char) (49 ^ key ^ c);
						break;

					case 5:
						c = (char) (96 ^ key ^ c);
						break;

					default:
						c = (char) (47 ^ key ^ c);
						break;

				}
				chars[index] = c;
			} while (++index < chars.length);
			values[i++] = new String(chars).intern();
			off += len;
			if (off < dataLength)
				len = data.charAt(off);
			else if (!secondPart) {
				// the remaining strings come from a second block with another key
				secondPart = true;
				data = "";
				dataLength = data.length();
				len = 54;
				off = -1;
				key = 32;
			} else
				break;
		} while (true);

		strings = values;
		name = strings[0];
	}

	private ElementNames token = null;

	private HeaderElement header = null;

	private EncodedValue data = null;

	// Public methods -----------------------------------------------------------------------------

	/** @return the header. */
	public HeaderElement getHeader() {
		return header;
	}

	/**
	 * Sets the header.
	 *
	 * @param header
	 *            The header to set.
	 */
	public void setHeader(HeaderElement header) {
		this.header = header;
	}

	/** @return the data. */
	public EncodedValue getData() {
		return data;
	}

	/**
	 * Sets the data.
	 *
	 * @param data
	 *            The data to set.
	 */
	public void setData(EncodedValue data) {
		this.data = data;
	}

	/** @return the token. */
	public ElementNames getToken() {
		return token;
	}

	/**
	 * @param token
	 *            The token to set.
	 */
	public void setToken(ElementNames token) {
		this.token = token;
	}

	/** Encodes this element together with its children. */
	public byte[] encode(String pass2, String charset) {
		int[] keys = AbstractMessage.getKeyTable();
		XmlWriter writer = new XmlWriter(pass2, charset);

		writer.writePrefixed(strings[3], dirty);
		writer.writeRawBytes(token.encode(pass2 + "", charset));
		if (keys == null && header != null)
			writer.writeRawBytes(header.encode(pass2 + "", charset));
		if (data != null)
			writer.writeRawBytes(data.encode(pass2 + "", charset));
		writer.writeOpenTag(strings[0]);
		return writer.getOutput();
	}

	/**
	 * @param node the node to read
	 * @return a new instance of RequestElement
	 * @throws pl.com.galmelix.xml.XmlException if the node has no children
	 */
	public static RequestElement parse(Node node) throws XmlException {
		RequestElement re = new RequestElement();
		int[] keys = AbstractMessage.getKeyTable();

		re.setNode(node);

		NodeList nl = node.getChildNodes();
		int i = 0;

		while (i < nl.getLength()) {
			if (keys != null)
				break;

			String nn = nl.item(i).getLocalName();

			if (nn != null) {
				if (nn.equals(strings[2]))
					re.setToken(ElementNames.parse(nl.item(i)));
				else if (nl.item(i).getLocalName().equals(strings[1]))
					re.setHeader(HeaderElement.parse(nl.item(i)));
				else if (nl.item(i).getLocalName().equals(strings[5]))
					re.setData(EncodedValue.parse(nl.item(i)));
			}
			i++;
		}
		if (nl.getLength() == 0)
			throw new XmlException(strings[4]);
		return re;
	}

}
