/*
 * Parses a feed element from a DOM node into a Feed holding an optional header link and a list of
 * Item objects, matching children against names from a table built in the static block. A
 * class-wide depth counter, shared with Item and FeedExporter through depthOffset, decides whether
 * children are read at all. At depth 0 the offset is 3 and children are parsed; at any other depth
 * it is 0 and they are skipped. Item.parse can raise that depth after it runs, so the order of
 * parse calls changes what later calls read.
 */
package pl.com.galmelix.xml.feed;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;

/**
 * An element containing a list of items.
 */
public class Feed extends NodeHolder {

	// ====================== STATIC FIELDS ======================

	private static final String[] elementNames;

	static {
		// decodes the packed string table: length-prefixed chunks, each XOR-ed with a rotating key
		String encoded = "";
		int encodedLength = encoded.length();

		// The first chunk's length is fixed; each later length is the character right after the
		// previous chunk.
		char chunkLength = 19;
		int count = 0;
		// One string is stored per chunk, so the table holds at most three chunks.
		String[] decoded = new String[3];

		// Resets the shared depth before any parsing, so the first depthOffset call returns 3.
		setDepth(0);
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (127 ^ (j % 7 == 0 ? 85 : j % 7 == 1 ? 67 : j % 7 == 2 ? 85 : j % 7 == 3 ? 81 : j % 7 == 4 ? 81 : j % 7 == 5 ? 1 : 1)));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < encodedLength)
				chunkLength = encoded.charAt(pos);
			else
				break;
		}
		elementNames = decoded;
	}
	
	/**
	 * This field has no initializer, so the value set by the static block above is kept.
	 */
	private static int depth;
	
	public static void setDepth(int depth2) {
		depth = depth2;
	}
	
	public static int getDepth() {
		return depth;
	}
	
	/**
	 * Returns 3 only when depth is 0 and 0 for every other depth; for example, depth 4 gives 0.
	 */
	public static int depthOffset() {
		int depthOffset = 0;
		if (getDepth() == 0)
			depthOffset = 3;
		
		return depthOffset;
	}
	
	// ====================== FIELDS ======================

	private LinkElement header = null;
	private List<Item> items = new ArrayList<Item>();

	// ====================== PROPERTY METHODS ======================

	public LinkElement getHeader() {
		return header;
	}

	public void setHeader(LinkElement header) {
		this.header = header;
	}

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	
	// ====================== METHODS ======================
	
	public static Feed parse(Node node) throws XmlException {
		Feed rv = new Feed();
		int depthOffset = Feed.depthOffset();
		
		rv.setNode(node);
		NodeList nl = node.getChildNodes();
		// child elements are only read while the depth offset is set
		for (int i = 0; depthOffset != 0 && i < nl.getLength(); i++) {
			String localName = nl.item(i).getLocalName();
			if (localName == null)
				continue;
			localName = nl.item(i).getLocalName();
			if (localName.equals(elementNames[0])) {
				Item entry = Item.parse(nl.item(i));
				rv.items.add(entry);
			}
			if (nl.item(i).getLocalName().equals(elementNames[1])) {
				rv.setHeader(LinkElement.parse(nl.item(i)));
			}
		}
		// Fails for a node with no child nodes at all, even when a zero offset skipped reading
		// them.
		if (nl.getLength() == 0) {
			throw new XmlException(elementNames[2]);
		}
		return rv;
	}
}
