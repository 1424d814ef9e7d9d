/*
 * Maps one XML element holding a SimpleElement of items and an optional Endpoint child. The static
 * initializer unpacks two packed strings into a four-entry name table. serialize always writes the
 * first line and the items, and writes the child and the last tag only when Counter.writeFlag()
 * returns 0. parse reads Counter.readFlag(): when it is 0, only the first DOM child is inspected;
 * otherwise every child is walked, and items and endpoint children go to their own parse methods
 * with the same index.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Group extends AbstractXmlNode {
	private final static String[] names;

	public final static String tagName;

	private SimpleElement items = null;
	private Endpoint child = null;

	static {
		final String[] table = new String[4];
		// The returned count tells the second call where to continue filling the table.
		final int count = Group.unpack("", 6, 112, table, 0);
		Group.unpack("", 13, 62, table, count);
		names = table;
		// Entry 0 is both the public tag name and the string serialize writes last.
		tagName = Group.names[0];
	}

	public SimpleElement getItems() {
		return this.items;
	}

	public void setItems(final SimpleElement items) {
		this.items = items;
	}

	public Endpoint getChild() {
		return this.child;
	}

	public void setChild(final Endpoint child) {
		this.child = child;
	}

	public byte[] serialize(final String prefix, final String enc, final String indent) {
		final int flag = Counter.writeFlag();
		final XmlWriter w = new XmlWriter(enc, indent);

		// The first line uses entry 1 and the inherited valid flag; items are serialized in both
		// modes, so they must always be set.
		w.writeLine(prefix + Group.names[1], this.valid);
		w.writeRawBytes(this.items.serialize(prefix, enc + "", indent));

		// the child and the closing tag are only written when the flag is clear
		if (flag == 0) {
			// The child is optional and is skipped when null.
			if (this.child != null) {
				w.writeRawBytes(this.child.serialize(prefix, enc + "", indent));
			}

			w.writeOpenTag(prefix + Group.names[0]);
		}

		return w.getOutput();
	}

	public static Group parse(final Node node, final int index) throws XmlException {
		final Group surface = new Group();

		// Read before the node is recorded, and separately from the flag serialize uses.
		final int flag = Counter.readFlag();
		surface.setNode(node);
		surface.setIndex(index);

		final NodeList nodes = node.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++) {
			final Node item = nodes.item(i);
			final String localName = item.getLocalName();

			// with the flag clear only the first child is examined
			if (flag == 0) {
				// Only the first child is checked: a name equal to entry 3, the name the full walk
				// maps to items, is parsed here as the Endpoint child, and the loop ends either
				// way.
				if (localName.equals(Group.names[3])) {
					surface.setChild(Endpoint.parse(item, index));
				}
				break;
			}

			// Nodes without a local name, such as text, are skipped before the equals checks.
			if (localName == null) {
				continue;
			}
			// A later child with the same name replaces the earlier result, so the last one wins.
			if (localName.equals(Group.names[3])) {
				surface.setItems(SimpleElement.parse(item, index));
			}
			if (localName.equals(Group.names[2])) {
				surface.setChild(Endpoint.parse(item, index));
			}
		}

		return surface;
	}

	/**
	 * Decodes the length-prefixed segments of {@code packed} into {@code table},
	 * starting at {@code count}, and returns the new count.
	 */
	private static int unpack(final String packed, int length, final int salt, final String[] table, int count) {
		int pos = 0;
		while (true) {
			// Same per-segment XOR as the other classes, with salt ^ mask(k) and k restarting at
			// 0.
			final char[] chars = packed.substring(pos, pos + length).toCharArray();
			int k = 0;
			do {
				chars[k] = (char) (chars[k] ^ (salt ^ Group.mask(k)));
				k++;
			} while (k < chars.length);

			table[count++] = new String(chars).intern();

			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			// The char after each segment sets the next segment's length; decoding stops once a
			// segment reaches the end of the string.
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * Key cycle with period 7, so positions 0 and 7 share a value.
	 */
	private static int mask(final int position) {
		switch (position % 7) {
		case 0:
			return 91;
		case 1:
			return 25;
		case 2:
			return 46;
		case 3:
			return 71;
		case 4:
			return 14;
		case 5:
			return 76;
		default:
			return 86;
		}
	}
}
