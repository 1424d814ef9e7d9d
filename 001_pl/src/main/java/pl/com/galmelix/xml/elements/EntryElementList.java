/*
 * Holds a list of EntryElement items for one XML element. parse walks a DOM node's children and
 * builds an EntryElement from each child with the right name, and serialize writes the list back
 * as bytes through an XmlWriter. A static block fills a four-entry tag table once, when the class
 * loads, and both methods take their element names and error text from it. Both methods also fetch
 * RegistryElement.getRegistry() and branch on whether it is null, which decides where their loops
 * stop.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ItemList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element4.RegistryElement;

public class EntryElementList extends ItemList<EntryElement>
{
	/**
	 * Set to tags[3], the same entry serialize writes after the items.
	 */
	public static final String tagName;
	private static final String[] tags;
	static {
		// Decodes the packed string table: two blocks, each part prefixed by its length
		String[] decoded = new String[4];
		// count is the next free slot in decoded; the two blocks together fill tags[0] to tags[3].
		int count = 0;

		String packed = "";
		int packedLength = "".length();
		char partLength = 42;
		int position = -1;
		// key is mixed into every char's XOR mask and is changed for the second block, so the two
		// blocks decode under different masks.
		int key = 7;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int charIndex = 0;
			do {
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ "Jdr^\u001dba".charAt(charIndex % 7)));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			// Moving position past the decoded part lands on the next length prefix; while that is
			// still inside the packed string, the prefix gives the size of the next part.
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}

			// Resets the cursor, length, key and packed source so that the same loop decodes the
			// second block.
			lastBlock = true;
			packed = "";
			packedLength = "".length();
			partLength = 3;
			position = -1;
			key = 102;
		}

		tags = decoded;
		tagName = tags[3];
	}

	public EntryElementList()
	{
		super(new EntryElement());
	}

	/**
	 * Writes tags[1] with the prefix and the valid flag, then each item's bytes in list order,
	 * then tags[3]; with a registry the output is returned after the last item, so two items give
	 * opening tag, item 0, item 1, closing tag.
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		final XmlWriter writer = new XmlWriter(indent, encoding);

		writer.writePrefixed(prefix + tags[1], valid);
		final NodeBase[] registry = RegistryElement.getRegistry();
		int index = 0;
		while (true) {
			// without a registry the first item is written before any bounds check
			if ((registry != null || index > 0) && index >= items.size()) {
				writer.writeOpenTag(prefix + tags[3]);
				if (registry != null) {
					return writer.getOutput();
				}
			}
			// Each item serializes itself with the same prefix and indent, and its bytes are
			// copied unchanged into this writer's output.
			writer.writeRawBytes(items.get(index).serialize(prefix, indent + "", encoding));
			index++;
		}
	}

	/**
	 * Copies node and index onto a new list, then adds an EntryElement for each child whose local
	 * name equals tags[2]; with a registry, a node with no children throws XmlEngineException
	 * carrying tags[0].
	 */
	public static EntryElementList parse(Node node, int index) throws XmlEngineException {
		final EntryElementList list = new EntryElementList();
		final NodeBase[] registry = RegistryElement.getRegistry();
		list.setNode(node);
		list.setIndex(index);

		NodeList childNodes = node.getChildNodes();
		for (int childIndex = 0; ; childIndex++) {
			boolean add;
			if ((registry != null || childIndex > 0) && childIndex >= childNodes.getLength()) {
				int count = childNodes.getLength();
				if (registry != null) {
					// count is every child node, not just the matching ones, so a node holding
					// only text still passes this check.
					if (count == 0) {
						throw new XmlEngineException(tags[0]);
					}
					return list;
				}
				add = count != 0;
			} else {
				String localName = childNodes.item(childIndex).getLocalName();
				if (registry != null) {
					// Children with no local name, such as text nodes, are skipped before the name
					// comparison.
					if (localName == null) {
						continue;
					}
					localName = childNodes.item(childIndex).getLocalName();
				}
				add = localName.equals(tags[2]);
			}
			if (add) {
				// Every parsed child gets the list's own index, not its childIndex.
				list.items.add(EntryElement.parse(childNodes.item(childIndex), index));
			}
		}
	}
}
