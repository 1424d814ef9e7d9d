/*
 * Reads and writes an element holding a list of ResourceElement entries. parse checks the
 * element's own local name, turns each child with the entry name into a ResourceElement, and
 * ignores all other children. toBytes writes a prefixed header, the raw bytes each entry encodes
 * to, then a tag with the table name that parse requires. Tag names and the error message come
 * from NAMES, which the static initializer fills when the class loads.
 */
package pl.com.galmelix.xml.elements3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Contains list of ResourceElement entries.
 */
public class EntryList extends XmlNodeBase {
	/**
	 * Starts empty; setEntries can replace it with null, which toBytes allows for.
	 */
	private ArrayList<ResourceElement> entries = new ArrayList<>();

	public ArrayList<ResourceElement> getEntries() { return entries; }
	public void setEntries(ArrayList<ResourceElement> value) { entries = value; }
	
	public static EntryList parse(Node subNode) throws Exception {
		EntryList value = new EntryList();
		// A fresh list is built and swapped in, so parse never adds to the default list.
		ArrayList<ResourceElement> items = new ArrayList<>();
		if (!subNode.getLocalName().equals(NAMES[2]))
			throw new XmlException(NAMES[1]);
		NodeList nl = subNode.getChildNodes(); 
		for (int i = 0; i < nl.getLength(); i++) {
			final Node subTag = nl.item(i);
			// Text and comment nodes have a null local name, so the check skips them before equals
			// is called.
			if (subTag.getLocalName() != null 
					&& subTag.getLocalName().equals(NAMES[3])) 
				items.add(ResourceElement.parse(subTag));
		}
		value.setEntries(items);
		return value;
	}
	
	public byte[] toBytes(String version, String encoding) {
		XmlWriter writer = new XmlWriter(version, encoding);
		writer.writePrefixed(NAMES[0], valid);
		// Guards against a null list stored through setEntries.
		if (entries != null)
			for (ResourceElement entry: entries)
				writer.writeRawBytes(entry.encode(version, encoding));
		writer.writeOpenTag(NAMES[2]);
		return writer.getOutput();
	}

	/**
	 * Public alias for NAMES[2], assigned only after the table is decoded.
	 */
	public static final String ENTRY_TAG;

	private static final String[] NAMES;

	// Decodes the string table: two encoded blocks of length-prefixed chunks, each block with its own key.
	static {
		String[] names = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 28;
		int key = 19;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			// pos starts at -1, so the first chunk begins at 0; later this step skips the length
			// char that comes before each chunk.
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every 7 chars and is XORed with the current block's key.
				switch (index % 7) {
				case 0: mask = 32;
				break;
				case 1: mask = 100;
				break;
				case 2: mask = 82;
				break;
				case 3: mask = 56;
				break;
				case 4: mask = 124;
				break;
				case 5: mask = 16;
				break;
				default: mask = 93;
				break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			names[count++] = new String(chars).intern();
			pos += chunkLength;
			// A char after the chunk means another chunk follows, and its value is that chunk's
			// length.
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			// The second block has its own starting length and key, and pos is reset for it.
			lastBlock = true;
			data = "";
			dataLength = data.length();
			chunkLength = 28;
			key = 114;
			pos = -1;
		}
		NAMES = names;
		ENTRY_TAG = NAMES[2];
	}

}
