package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope extends XmlNodeBase {

	/** Return tag name of XML node. */
	public static final String tag;

	private Header header;

	public Header getHeader() {
		return header;
	}

	/**
	 * Sets the header of the Envelope.
	 */
	public void setHeader(Header header) {
		this.header = header;
	}

	public byte[] encode(String encoding, String jvmName) {

		XmlWriter c = new XmlWriter(encoding, jvmName);
		c.startTag(strings4[2], valid);
		if (header != null) {
			c.writeBytes(header.encode(encoding, jvmName));
		}
		c.writeOpenTag(tag);

		return c.getOutput();
	}

	/**
	 * Creates Envelope object from an XML node. Only the first header child
	 * is read.
	 * 
	 * @return Newly created Envelope object.
	 * 
	 * @throws XmlException
	 *             if the node has no child nodes.
	 */
	public static Envelope parse(Node node) throws XmlException {

		Envelope envelope = new Envelope();

		NodeList children = node.getChildNodes();
		if (children.getLength() == 0)
			throw new XmlException(strings4[0]);

		envelope.setNode(node);

		for (int i = 0; i < children.getLength(); i++) {
			String tag = children.item(i).getLocalName();
			if (tag == null)
				continue;
			if (tag.equals(strings4[1])) {
				envelope.setHeader(Header.parse(children.item(i)));
				return envelope;
			}

		}

		return envelope;

	}

	private static final String[] strings4;

	static {
		String[] t = new String[4];
		int i = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '.';
		int pos = -1;
		int key = 40;
		boolean secondPart = false;

		while (true) {
			pos++;
			// each part is prefixed by its length and masked with the key
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 53;
					break;
				case 1:
					mask = 48;
					break;
				case 2:
					mask = 12;
					break;
				case 3:
					mask = 39;
					break;
				case 4:
					mask = 25;
					break;
				case 5:
					mask = 91;
					break;
				default:
					mask = 33;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			t[i++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			data = "";
			dataLength = "".length();
			partLength = '\u0011';
			pos = -1;
			key = 19;
			secondPart = true;
		}
		strings4 = t;
		tag = strings4[3];
	}

}
