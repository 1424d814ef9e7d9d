/*
 * Maps an element holding an optional Layout child and an optional Style child to an object and
 * back. The static parse walks a node's DOM children, matches each local name against the
 * constants table and hands matches to Layout.parse or Style.parse. serialize writes an opening
 * constant, at most one child's bytes and a closing constant. Every tag string comes from the
 * constants array, which the static initializer builds once at class load and also uses to set
 * tagName.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Container extends XmlElement {

	/**
	 * Set by the static initializer to the same string that serialize passes to writeOpenTag last.
	 */
	public static final String tagName;

	private Style style = null;
	private Layout layout = null;

	public Container() {
		super();
	}

	public Style getStyle() {
		return style;
	}

	public Layout getLayout() {
		return layout;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
	}

	/**
	 * Children without a local name, such as text or comments, are skipped. A repeated Layout or
	 * Style child replaces the earlier one, so the last match wins. elementdepth is passed to the
	 * children unchanged.
	 */
	public static Container parse(Node parentnode, int elementdepth)
			throws XmlException {
		Container element = new Container();

		NodeList nodes = parentnode.getChildNodes();

		for (int a = 0; a < nodes.getLength(); a++) {

			String temp = nodes.item(a).getLocalName();

			if (temp == null)
				continue;

			if (temp.equals(constants[1])) {
				element.setLayout(Layout.parse(nodes.item(a), elementdepth));
			} else if (nodes.item(a).getLocalName().equals(constants[2])) {
				element.setStyle(Style.parse(nodes.item(a), elementdepth));
			}
		}

		return element;
	}

	public byte[] serialize(String indent, String tabs, String xencoding) {

		XmlWriter writer = new XmlWriter(tabs, xencoding);

		writer.writePrefixed(indent + constants[0], dirty);

		// only one of the two children is written, layout first
		if (this.layout != null)
			writer.writeRawBytes(this.layout.serialize(indent, tabs + "",
					xencoding));
		else if (this.style != null)
			writer.writeRawBytes(this.style.serialize(indent, tabs + "",
					xencoding));

		writer.writeOpenTag(indent + constants[3]);

		return writer.getOutput();
	}

	private static final String[] constants;
	static {
		// two encrypted blobs, each a run of length-prefixed chunks with its
		// own key
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int length = data.length();
		// Starting length and key of the first blob; every later chunk length is read from the
		// data itself.
		char chunkLength = 11;
		int pos = -1;
		int key = 89;
		boolean lastBlob = false;

		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every seven characters: at index 8, 8 % 7 = 1 picks 37, so the
				// char is XORed with 89 ^ 37 = 124.
				switch (index % 7) {
				case 0:
					mask = 54;
					break;
				case 1:
					mask = 37;
					break;
				case 2:
					mask = 87;
					break;
				case 3:
					mask = 19;
					break;
				case 4:
					mask = 98;
					break;
				case 5:
					mask = 87;
					break;
				default:
					mask = 51;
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
				length = "".length();
				chunkLength = 5;
				pos = -1;
				key = 100;
				lastBlob = true;
			} else {
				break;
			}
		}

		constants = decoded;
		tagName = constants[3];
	}

}
