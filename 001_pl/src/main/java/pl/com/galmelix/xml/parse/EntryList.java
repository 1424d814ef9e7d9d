/*
 * Holds a list of Record entries read from a DOM element and turns it back into XML bytes. The
 * static initializer builds a table of tag names once, using unpack and decode, and both fromNode
 * and toBytes look names up in it by fixed index. fromNode checks the element's name and turns
 * matching children into Records. toBytes writes a tag, then each record's bytes, then another
 * tag, through one XmlWriter. Both methods take a different path when Util.getFlags returns
 * non-null.
 */
package pl.com.galmelix.xml.parse;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class EntryList extends NodeBase {

	public static final String ROOT_ELEMENT;
	private static final String[] tagNames;

	/**
	 * Character j of a chunk is XORed with key ^ MASK[j % 7], so the pattern repeats every seven
	 * characters.
	 */
	private static final int[] MASK = { 82, 8, 41, 63, 40, 96, 38 };

	static {
		// The two unpack calls fill four slots in order, and the second starts at the count
		// returned by the first.
		final String[] decoded = new String[4];
		final int count = unpack(decoded, 0, "", '\u001c', 42);
		unpack(decoded, count, "", '\t', 51);
		tagNames = decoded;
		ROOT_ELEMENT = tagNames[0];
	}

	// Splits a packed string into length-prefixed chunks and decodes each one into out
	private static int unpack(final String[] out, int count, final String packed, int length, final int key) {
		int pos = 0;
		while (true) {
			out[count++] = decode(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			// The character after each chunk gives the next chunk's length, so the packed layout
			// is chunk, length char, chunk, and so on.
			length = packed.charAt(pos++);
		}
	}

	/**
	 * The do-while changes index 0 before it checks the length, so the chunk must hold at least
	 * one character.
	 */
	private static String decode(final String chunk, final int key) {
		final char[] chars = chunk.toCharArray();
		int j = 0;
		do {
			chars[j] = (char) (chars[j] ^ (key ^ MASK[j % 7]));
			j++;
		} while (j < chars.length);
		return new String(chars).intern();
	}

	private ArrayList<Record> entries;

	public EntryList() {
		this.entries = new ArrayList<>();
	}
	
	public ArrayList<Record> getEntries() { return this.entries; }
	public void setEntries(final ArrayList<Record> value) { this.entries = value; }

	public static EntryList fromNode(final Node node) throws Exception {
		final EntryList list = new EntryList();
		final String[] flags = Util.getFlags();
		ArrayList<Record> entries = new ArrayList<>();
		// When flags are unset, a wrong local name throws, with tagNames[3] as the message.
		if (flags == null && !node.getLocalName().equals(EntryList.tagNames[1])) {
			throw new XmlEngineException(EntryList.tagNames[3]);
		}
		final NodeList children = node.getChildNodes();
		// with flags set, the first child is read before the bounds check
		boolean skipCheck = flags != null;
		for (int i = 0; skipCheck || i < children.getLength(); i++) {
			skipCheck = false;
			final Node child = children.item(i);
			final String localName = child.getLocalName();
			// Text and other non-element children have no local name and are skipped.
			if (flags == null && localName == null) {
				continue;
			}
			// Only children named tagNames[2] become Records, kept in document order.
			if (localName.equals(EntryList.tagNames[2])) {
				entries.add(Record.parse(child));
			}
		}
		list.setEntries(entries);
		return list;
	}	
	
	public byte[] toBytes(final String itemName, final String indent) {
		final XmlWriter writer = new XmlWriter(itemName, indent);
		final String[] flags = Util.getFlags();
		writer.writePrefixed(EntryList.tagNames[0], this.valid);
		// When flags are set, only the prefixed tag is written and no records are written.
		if (flags == null) {
			if (this.entries != null) {
				final Iterator<Record> iterator = this.entries.iterator();
				while (iterator.hasNext()) {
					final Record record = iterator.next();
					writer.writeRawBytes(record.toBytes(itemName, indent));
				}
			}
			writer.writeOpenTag(EntryList.tagNames[0]);
		}
		return writer.getOutput();
	}
}
