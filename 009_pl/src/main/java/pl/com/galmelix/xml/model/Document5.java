/*
 * Reads one XML element from a DOM node into an object that holds an optional header list and an
 * optional footer page, and writes the same pair back out through serialize. The element names and
 * the error text come from a string table that the static initializer decodes once with decode and
 * keyAt. Flags are checked on each call to decide how much of the element is read and whether the
 * header is written.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Document5 extends AbstractXmlNode {

	public static final String TAG_NAME;

	private static final String[] strings;

	static {
		// The second decode call starts writing at the count the first call returns, so both
		// packed tables fill the one five-slot array in order.
		String[] decoded = new String[5];
		int count = decode("", '\u0014', 13, decoded, 0);
		decode("", '\f', 12, decoded, count);
		strings = decoded;
		TAG_NAME = strings[2];
	}

	private ChildList header;

	public ChildList getHeader() {
		return this.header;
	}

	public void setHeader(ChildList v) {
		this.header = v;
	}

	private Page footer;

	public Page getFooter() {
		return this.footer;
	}

	public void setFooter(Page v) {
		this.footer = v;
	}

	public static Document5 parse(Node node) throws Exception {
		boolean enabled = Flags.isEnabled();
		if (node.getLocalName().equals(strings[0])) {
			Document5 result = new Document5();
			result.setNode(node);
			NodeList nodeList = node.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				String childName = nodeList.item(i).getLocalName();
				if (!enabled) {
					// only the first child is looked at
					if (childName.equals(strings[1])) {
						Page footer1 = Page.parse(nodeList.item(i));
						result.setFooter(footer1);
					}
					break;
				}
				// DOM text and comment nodes have no local name, so they are skipped; a repeated
				// child element overwrites the value an earlier one set.
				if (childName == null)
					continue;
				if (childName.equals(strings[1])) {
					ChildList header1 = ChildList
							.fromNode(nodeList.item(i));
					result.setHeader(header1);
				} else if (childName.equals(strings[3])) {
					Page footer1 = Page.parse(nodeList.item(i));
					result.setFooter(footer1);
				}
			}
			return result;
		}
		// This is reached only when the node's local name does not match the expected element
		// name.
		throw new XmlException(strings[4]);
	}

	public byte[] serialize(String encoding, String eol) {
		XmlWriter writer = new XmlWriter(encoding, eol);
		String name = strings[2];
		writer.writePrefixed(name, dirty);
		// The header bytes, when written, always come before the footer bytes, and writeOpenTag
		// runs with the element name only after both.
		boolean disabled = Flags.isDisabled();
		if (!disabled) {
			if (this.header != null) {
				writer.writeRawBytes(header.toBytes(encoding, eol));
			}
		}
		if (this.footer != null) {
			writer.writeRawBytes(footer.toBytes(encoding, eol));
		}
		writer.writeOpenTag(name);
		return writer.getOutput();
	}

	/**
	 * Decodes length-prefixed chunks of the packed string table; each chunk
	 * is XOR-ed with the mask and a seven-step key.
	 */
	private static int decode(String packed, char firstLength, int mask,
			String[] out, int count) {
		int length = packed.length();
		int chunkLength = firstLength;
		// pos starts at -1 so that the first increment lands on 0 for the first chunk, whose
		// length is firstLength; each later chunk is preceded by one length char, which the
		// increment skips. For example, with a packed length of 6 and a firstLength of 2, the
		// first chunk covers 0 to 1, pos becomes 2, a length of 3 read there gives the chunk 3 to
		// 5, and pos 6 returns the count.
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength)
					.toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (mask ^ keyAt(j)));
				j++;
			} while (j < chars.length);
			out[count++] = new String(chars).intern();
			if ((pos += chunkLength) >= length)
				return count;
			chunkLength = packed.charAt(pos);
		}
	}

	private static int keyAt(int index) {
		switch (index % 7) {
		case 0:
			return 90;
		case 1:
			return 106;
		case 2:
			return 56;
		case 3:
			return 75;
		case 4:
			return 4;
		case 5:
			return 105;
		default:
			return 115;
		}
	}
}
