/*
 * ItemGroup3 is an XML element that holds a list of Item children. parse walks a DOM node's
 * children, passes each element whose local name is TAG_NAMES[0] to Item.parse and stores the
 * resulting list. serialize writes a prefixed start, then each Item's own serialized bytes, then
 * the TAG_NAMES[2] tag. The names come from the static initializer, and Flags.flagOne and
 * Flags.flagTwo gate parts of both paths.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemGroup3 extends AbstractXmlNode {
	public static final String ELEMENT_NAME;
	private ArrayList<Item> items;
	private static final String[] TAG_NAMES;

	public ArrayList<Item> getItems() {
		return this.items;
	}
	public void setItems(final ArrayList<Item> items) {
		this.items = items;
	}
	/**
	 * The node needs a non-null local name, or an XmlException is thrown with TAG_NAMES[1] as its
	 * message.
	 */
	public static ItemGroup3 parse(Node node) throws Exception {
		final boolean flagOne = Flags.flagOne();
		final String name = node.getLocalName();
		if ((null != name)) {
			final ItemGroup3 res = new ItemGroup3();
			final ArrayList<Item> list = new ArrayList<>();
			final NodeList nodeList = node.getChildNodes();
			int i = 0;
			while ((i < nodeList.getLength()))
			{
				try {
					// When flagOne is false and there is at least one child, the group is returned
					// before setItems runs, so items stays null.
					if (false == flagOne) {
						return res;
					}
					// Text and comment nodes have a null local name in DOM and are skipped, as are
					// elements with any other name.
					if ((null != nodeList.item(i).getLocalName())) {
						try {
							if (nodeList.item(i).getLocalName().equals(TAG_NAMES[0])) {
								final Node item = nodeList.item(i);
								list.add(Item.parse(item));
							}
						} catch (final Exception anonCatch) {
							// An exception from Item.parse is rethrown unchanged, because
							// toException returns its argument.
							throw toException(anonCatch);
						}

					}
					++i;
					if (false == flagOne) {
						break;
					}
				} catch (final Exception anonCatch) {
					throw toException(anonCatch);
				}
			}
			res.setItems(list);
			return res;
		} else {
			throw new XmlException(TAG_NAMES[1]);
		}
	}
	static private Exception toException(final Exception e) {
		return e;
	}

	/**
	 * items must be non-null, since its iterator is taken with no check.
	 */
	public byte[] serialize(final String encoding, final String tab) {
		final boolean flagTwo = Flags.flagTwo();
		final XmlWriter writer = new XmlWriter(encoding, tab);
		writer.writePrefixed(TAG_NAMES[3], dirty);
		final Iterator<Item> it = this.items.iterator();
		while (true) {
			if (it.hasNext()) {
				final Item item = it.next();
				writer.writeRawBytes(item.serialize(encoding, tab));
				// When flagTwo is true the loop stops after the first Item and the TAG_NAMES[2]
				// tag is never written; with an empty list only that tag follows the prefixed
				// start.
				if (flagTwo) {
					break;
				}
				if (false == flagTwo) {
					continue;
				}
			}
			writer.writeOpenTag(TAG_NAMES[2]);
			break;
		}
		return writer.getOutput();
	}
	// Decodes the tag names used by this class.
	static {
		final String[] names = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char blockLength = 11;
		int pos = -1;
		int mask = 87;
		boolean secondPart = false;
		while (true) {
			pos++;
			final char[] chars = encoded.substring(pos, pos + blockLength).toCharArray();
			int ix = 0;
			do {
				final int salt;
				switch (ix % 7) {
				case 0:
					salt = 92;
					break;
				case 1:
					salt = 124;
					break;
				case 2:
					salt = 65;
					break;
				case 3:
					salt = 89;
					break;
				case 4:
					salt = 92;
					break;
				case 5:
					salt = 118;
					break;
				default:
					salt = 103;
					break;
				}
				// The key is mask XOR a salt picked by ix mod 7; for example ix 7 gives 7 mod 7 =
				// 0, salt 92, and key 87 ^ 92 = 11.
				chars[ix] ^= (char) (mask ^ salt);
				ix++;
			} while (ix < chars.length);
			names[count++] = new String(chars).intern();
			pos += blockLength;
			if (pos < encodedLength) {
				// The char after each block gives the next block's length.
				blockLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// The second string is read with start length 8 and mask 8, and the loop stops once it
			// is used up.
			encoded = "";
			encodedLength = encoded.length();
			blockLength = 8;
			pos = -1;
			mask = 8;
			secondPart = true;
		}
		TAG_NAMES = names;
		ELEMENT_NAME = TAG_NAMES[2];
	}
}
