/*
 * Maps a record element, with an optional name attribute and optional Details and ValueList
 * children, to an object and back. parse first passes the node and the depth to the inherited
 * instance parse overloads. It then reads the name attribute and scans child elements by local
 * name, handing them to Details.parse and ValueList.parse. serialize writes an opening constant,
 * the name attribute when set, a newline, the details, the extras and a closing constant that
 * equals tagName. Tag and attribute strings come from a constants table built at class load.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Record extends XmlElement {

	public static final String tagName;

	private ValueList extras = null;

	private Details details = null;

	private String name = null;

	public Record() {
		super();
	}

	public ValueList getExtras() {
		return extras;
	}

	public void setExtras(ValueList extras) {
		this.extras = extras;
	}

	public Details getDetails() {
		return details;
	}

	public void setDetails(Details details) {
		this.details = details;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] serialize(String indent, String tabs, String xencoding) {

		XmlWriter writer = new XmlWriter(tabs, xencoding);

		writer.writeIndented(indent + constants[5]);

		if (this.name != null)
			writer.writeAttribute(constants[1], this.name);
		writer.writeEmptyLine(newLine);

		// Each child's bytes come from its own serialize, called with the same indent and tabs,
		// and are copied in raw: details first, then extras.
		if (this.details != null)
			writer.writeRawBytes(this.details.serialize(indent, tabs + "",
					xencoding));

		if (this.extras != null)
			writer.writeRawBytes(this.extras.serialize(indent, tabs + "",
					xencoding));

		writer.writeOpenTag(indent + constants[0]);

		return writer.getOutput();
	}

	/**
	 * Expects an element node, because the DOM returns null from getAttributes for other node
	 * types. Both child checks run for every child, and a repeated child replaces the earlier one.
	 */
	public static Record parse(Node parentnode, int elementdepth)
			throws XmlException {

		Record current = new Record();

		current.parse(parentnode);
		current.parse(elementdepth);

		NamedNodeMap attributes = parentnode.getAttributes();

		if (attributes.getNamedItem(constants[4]) != null) {

			current.setName(attributes.getNamedItem(constants[4]).getNodeValue());
		}

		NodeList nodes = parentnode.getChildNodes();

		for (int a = 0; a < nodes.getLength(); a++) {

			String temp = nodes.item(a).getLocalName();

			if (temp == null)
				continue;

			if (temp.equals(constants[2])) {

				current.setDetails(Details.parse(nodes.item(a), elementdepth));
			}

			if (nodes.item(a).getLocalName().equals(constants[3])) {

				current.setExtras(ValueList.parse(nodes.item(a), elementdepth));
			}
		}

		return current;
	}

	private static final String[] constants;
	static {
		// two encrypted blobs, each a run of length-prefixed chunks with its
		// own key
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = 16;
		int pos = -1;
		int key = 124;
		boolean lastBlob = false;

		while (true) {
			// Starting pos at -1 and pre-incrementing it steps over each length char. The first
			// chunk spans data[0..chunkLength), and each later chunk begins just past its length
			// char.
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// At index 1, mask 78 gives an XOR value of 124 ^ 78 = 50; index 8 wraps back to
				// the same mask.
				switch (index % 7) {
				case 0:
					mask = 28;
					break;
				case 1:
					mask = 78;
					break;
				case 2:
					mask = 72;
					break;
				case 3:
					mask = 68;
					break;
				case 4:
					mask = 84;
					break;
				case 5:
					mask = 60;
					break;
				default:
					mask = 44;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < length) {
				chunkLength = data.charAt(pos);
			} else if (!lastBlob) {
				data = "";
				length = ""
						.length();
				chunkLength = 2;
				pos = -1;
				key = 47;
				lastBlob = true;
			} else {
				break;
			}
		}

		constants = decoded;
		tagName = constants[0];
	}

}
