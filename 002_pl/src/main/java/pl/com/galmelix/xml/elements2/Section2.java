/*
 * Maps an element with optional Primary and Secondary children to an object and back. parse
 * records the node and depth on the result through setNode and setIndex, then scans child elements
 * by local name and hands them to Primary.parse and Secondary.parse. serialize writes an opening
 * constant, the primary's bytes and then the secondary's when set, and a closing constant equal to
 * tagName. All strings come from a constants table built at class load.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Section2 extends XmlElement {

	public static final String tagName;

	/**
	 * Protected, so subclasses can reach the children directly. Either one may stay null and is
	 * then left out of the output.
	 */
	protected Primary primary = null;
	protected Secondary secondary = null;

	public Section2() {
		super();
	}

	public Secondary getSecondary() {
		return secondary;
	}

	public void setSecondary(Secondary secondary) {
		this.secondary = secondary;
	}

	public Primary getPrimary() {
		return primary;
	}

	public void setPrimary(Primary primary) {
		this.primary = primary;
	}

	public byte[] serialize(String indent, String tabs, String xencoding) {

		XmlWriter writer = new XmlWriter(tabs, xencoding);

		writer.writePrefixed(indent + constants[1], dirty);

		if (this.primary != null)
			writer.writeRawBytes(this.primary.serialize(indent, tabs + "",
					xencoding));

		if (this.secondary != null)
			writer.writeRawBytes(this.secondary.serialize(indent, tabs + "",
					xencoding));

		writer.writeOpenTag(indent + constants[2]);

		return writer.getOutput();
	}

	public static Section2 parse(Node parentnode, int elementdepth)
			throws XmlException {

		Section2 current = new Section2();

		current.setNode(parentnode);
		current.setIndex(elementdepth);

		NodeList nodes = parentnode.getChildNodes();

		// Children that are not elements have a null local name and are skipped. A later match of
		// either child replaces an earlier one.
		for (int a = 0; a < nodes.getLength(); a++) {

			String temp2 = nodes.item(a).getLocalName();

			if (temp2 == null)
				continue;

			if (temp2.equals(constants[0])) {

				current.setPrimary(Primary.parse(nodes.item(a),
						elementdepth));
			}

			if (nodes.item(a).getLocalName().equals(constants[3])) {

				current.setSecondary(Secondary.parse(nodes.item(a),
						elementdepth));
			}
		}

		return current;
	}

	private static final String[] constants;
	static {
		// two encrypted blobs, each a run of length-prefixed chunks with its
		// own key
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = 9;
		int pos = -1;
		int key = 107;
		boolean lastBlob = false;

		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// With key 107, index 0 uses mask 107 and XORs with 0, which leaves every seventh
				// char unchanged. With the second blob's key of 64, the same slot uses 64 ^ 107 =
				// 43 instead.
				switch (index % 7) {
				case 0:
					mask = 107;
					break;
				case 1:
					mask = 84;
					break;
				case 2:
					mask = 97;
					break;
				case 3:
					mask = 90;
					break;
				case 4:
					mask = 92;
					break;
				case 5:
					mask = 80;
					break;
				default:
					mask = 80;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// If data remains, the char at pos becomes the next chunk's length; otherwise the loop
			// switches once to the second blob and stops after it.
			if (pos < length) {
				chunkLength = data.charAt(pos);
			} else if (!lastBlob) {
				data = "";
				length = "".length();
				chunkLength = 12;
				pos = -1;
				key = 64;
				lastBlob = true;
			} else {
				break;
			}
		}

		constants = decoded;
		tagName = constants[2];
	}

}
