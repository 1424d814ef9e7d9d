/*
 * The static initializer decodes a string table once, and TAG and every child name that parse
 * matches come from it. parse reads a DOM node's children into LinkElement items, a header Block
 * and a trailer Attribute. serialize passes its own table entry as the tag to
 * ContainerElement.serialize.
 */
package pl.com.galmelix.xml.element5;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class Document2 extends ContainerElement {

	public static final String TAG;

	private static final String[] strings;

	// decodes the string table: each block is a run of parts, every part
	// after the first prefixed by its length
	static {
		final String[] decoded = new String[6];
		int count = 0;
		final String[] blocks = { "", "" };
		final char[] firstLengths = { '4', '\f' };
		final int[] keys = { 90, 48 };
		for (int block = 0; block < blocks.length; block++) {
			final String encrypted = blocks[block];
			char partLength = firstLengths[block];
			int pos = -1;
			while (true) {
				pos++;
				final char[] chars = encrypted.substring(pos, pos + partLength)
						.toCharArray();
				int n = 0;
				do {
					int mask;
					switch (n % 7) {
					case 0:
						mask = 71;
						break;
					case 1:
						mask = 55;
						break;
					case 2:
						mask = 99;
						break;
					case 3:
						mask = 99;
						break;
					case 4:
						mask = 107;
						break;
					case 5:
						mask = 7;
						break;
					default:
						mask = 105;
						break;
					}
					// Each char is XORed with the block key XORed with a mask that cycles every
					// seven positions. For example, in block 0 at n = 8, n % 7 is 1, so the char
					// is XORed with 90 ^ 55.
					chars[n] = (char) (chars[n] ^ (keys[block] ^ mask));
					n++;
				} while (n < chars.length);
				decoded[count++] = new String(chars).intern();
				pos += partLength;
				if (pos >= encrypted.length()) {
					break;
				}
				// The char after each part gives the next part's length, and the pre-increment at
				// the loop top skips that length char.
				partLength = encrypted.charAt(pos);
			}
		}
		strings = decoded;
		TAG = strings[2];
	}

	public byte[] serialize(final String dd, final String charsetname,
			final String xmlv) {
		return (serialize(dd, strings[1], charsetname, xmlv));
	}

	public static Document2 parse(final Node knot, final int nr)
			throws XmlException {

		final Document2 d = new Document2();

		d.setNode(knot);
		final String prefix = BaseElement.getPrefix();
		d.setIndex(nr);

		ArrayList links = null;

		final NodeList nl = knot.getChildNodes();

		// with a prefix set, the children are not read
		for (int i = 0; prefix == null && i < nl.getLength(); i++) {

			final String localName = nl.item(i).getLocalName();
			if (localName == null) {
				continue;
			}

			if (localName.equals(strings[5])) {

				final LinkElement link = LinkElement.parse(nl.item(i), nr);
				// The list is created only when the first link child is seen, so items stays null
				// if no child matches.
				if (links == null) {

					links = new ArrayList();
				}
				links.add (link);

			} else if (nl.item(i).getLocalName().equals(strings[3])) {

				final Block b = Block.parse(nl.item(i), nr);
				d.setHeader (b);

			} else if (nl.item(i).getLocalName().equals(strings[4])) {

				d.setTrailer (Attribute.parse(nl.item(i), nr));
			}
		}

		if (links != null) {

			d.setItems(links);
		}

		// This check runs after the loop, so a node with no children throws with table entry 0 as
		// the message, even when a prefix is set.
		if (nl.getLength() == 0) {

			throw new XmlException(strings[0]);
		}

		return (d);
	}

}
