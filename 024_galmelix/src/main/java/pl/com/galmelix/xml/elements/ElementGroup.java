/*
 * Reads a group of Item and model Envelope children from a DOM node and writes the group back out
 * as XML bytes. parse walks the node's children and sorts them by local name into the two lists,
 * adding through the list getters. toXml uses one XmlWriter to write a text prefix, the group tag
 * via writePrefixed, the items, the envelopes and finally writeOpenTag with elementName. Both
 * methods branch on a flag read from Envelope, and both take fixed text from the strings table
 * that the static initializer fills, which also sets elementName.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * A group of items and envelopes. Its envelopes are 002's {@link pl.com.galmelix.xml.model.Envelope}, the twin of
 * this part's left-out {@code Envelope} (whose name 003's other class holds); the switches stay on that class.
 */
public class ElementGroup extends XmlNodeBase {
	/**
	 * Set once by the static initializer from the decoded table and used as the tag name both in
	 * output and in parse error messages.
	 */
	public static String elementName;
	private ArrayList items = new ArrayList();
	private ArrayList envelopes = new ArrayList();

	/**
	 * Returns the field itself rather than a copy, so parse's add calls, and any caller changes,
	 * show up in later toXml output.
	 */
	public ArrayList getEnvelopeList() {
		return envelopes;
	}

	/**
	 * Sized to the current list so toArray fills this array directly; a list element that is not
	 * an Envelope would make toArray throw ArrayStoreException.
	 */
	public pl.com.galmelix.xml.model.Envelope[] getEnvelopes() {
		pl.com.galmelix.xml.model.Envelope[] arr = new pl.com.galmelix.xml.model.Envelope[envelopes.size()];
		return (pl.com.galmelix.xml.model.Envelope[]) envelopes.toArray(arr);
	}

	public void setEnvelopeList(ArrayList x) {
		envelopes = x;
	}

	public ArrayList getItemList() {
		return items;
	}

	public Item[] getItems() {
		Item[] arr = new Item[items.size()];
		return (Item[]) items.toArray(arr);
	}

	public void setItemList(ArrayList x) {
		items = x;
	}

	public byte[] toXml(String indent, String nl) {
		XmlWriter writer = new XmlWriter(indent, nl);
		int i = Envelope.getFlag();

		// The text comes from two table entries and the caller's newline string.
		String xml = StringUtil.replace(strings[0], strings[3], nl);
		writer.writeText(xml, true);

		writer.writePrefixed(elementName, valid);
		// With the flag at zero, the first loop writes items 0 to n-1, then index is reset to 0 so
		// the second loop starts from the first envelope; each pass rebuilds the array through
		// getItems() or getEnvelopes().
		int index = 0;
		while (true) {
			if (index < getItems().length) {
				writer.writeRawBytes(getItems()[index].toXml(indent + "", nl));
				++index;
				if (i != 0) {
					break;
				}
				if (i == 0) {
					continue;
				}
			}
			index = 0;
			break;
		}
		while (true) {
			if (index < getEnvelopes().length) {
				writer.writeRawBytes(getEnvelopes()[index].serialize(indent + "", nl));
				++index;
				if (i != 0) {
					break;
				}
				if (i == 0) {
					continue;
				}
			}
			writer.writeOpenTag(elementName);
			break;
		}
		return writer.getOutput();
	}

	public static ElementGroup parse(Node node)
	throws XmlException {
		// With a nonzero flag, the loop skips children without a local name, such as text nodes,
		// parses those matching the model Envelope's namespace field as envelopes and those
		// matching Item.tagName as items, and ignores the rest.
		int i = Envelope.checkFlag();
		try {
			ElementGroup group = new ElementGroup();
			group.setNode(node);
			NodeList children = node.getChildNodes();
			int index = 0;
			do {
				if (index >= children.getLength()) {
					return group;
				}
				String localName = children.item(index).getLocalName();
				boolean matches;
				if (i == 0) {
					matches = localName.equals(pl.com.galmelix.xml.model.Envelope.namespace);
				} else {
					if (localName == null) {
						++index;
						continue;
					}
					localName = children.item(index).getLocalName();
					if (localName.equals(pl.com.galmelix.xml.model.Envelope.namespace)) {
						pl.com.galmelix.xml.model.Envelope envelope = pl.com.galmelix.xml.model.Envelope.parse(children.item(index));
						group.getEnvelopeList().add(envelope);
						++index;
						continue;
					}
					matches = children.item(index).getLocalName().equals(Item.tagName);
				}
				if (matches) {
					Item item = Item.parse(children.item(index));
					group.getItemList().add(item);
				}
				++index;
			} while (i != 0);
			return group;
		} catch (Exception x) {
			// The message joins strings[1], elementName and strings[4]; the caught exception is
			// not passed on as a cause.
			throw new XmlException(new StringBuilder().append(strings[1]).append(elementName).append(strings[4]).toString());
		}
	}

	private static final String strings[];

	// decodes the length-prefixed, XOR-masked string table
	static {
		// The loop XORs each segment character by character with key ^ a mask that cycles through
		// seven values by position; the character after each segment gives the next segment's
		// length; a second block is decoded with its own length and key, then the loop ends.
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int segmentLength = '0';
		int key = 34;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			++pos;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 15;
						break;
					case 1:
						mask = 5;
						break;
					case 2:
						mask = 114;
						break;
					case 3:
						mask = 74;
						break;
					case 4:
						mask = 17;
						break;
					case 5:
						mask = 81;
						break;
					default:
						mask = 123;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				++index;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			segmentLength = 15;
			key = 36;
			lastBlock = true;
			pos = -1;
		}
		strings = decoded;
		elementName = strings[2];
	}
}
