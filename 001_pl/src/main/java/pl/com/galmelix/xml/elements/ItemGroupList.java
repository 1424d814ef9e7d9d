/*
 * Holds ItemGroup items for one XML element. parse reads the matching children of a DOM node into
 * the list, and serialize writes them back as bytes between two tag names. The names come from a
 * three-entry table that a static block decodes when the class loads.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ItemList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element4.ItemGroup;
import pl.com.galmelix.xml.element4.RegistryElement;

public class ItemGroupList extends ItemList<ItemGroup>
{
	/**
	 * Set to tags[2], the name that serialize writes after the items.
	 */
	public static final String tagName;
	private static final String[] tags;
	static {
		// Decodes the packed string table, each part prefixed by its length
		String[] decoded = new String[3];
		// count is the next free slot in decoded; a single block fills tags[0] to tags[2].
		int count = 0;

		String packed = "";
		int packedLength = "".length();
		char partLength = 7;
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int charIndex = 0;
			do {
				// Each char is XORed with 30 combined with the key char at charIndex mod 7, so the
				// seven-char key repeats along the part.
				chars[charIndex] = (char) (chars[charIndex] ^ (30 ^ "&%Q\u0016h\\!".charAt(charIndex % 7)));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			// While the advanced position is still inside the packed string, the char there gives
			// the next part's length; otherwise the table is complete.
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
			} else {
				break;
			}
		}

		tags = decoded;
		tagName = tags[2];
	}

	public ItemGroupList()
	{
		super(new ItemGroup());
	}

	/**
	 * Writes tags[1] with the prefix and the valid flag, then each ItemGroup's bytes in order,
	 * then tags[2]; with a registry the bytes are returned once all items are written.
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		final XmlWriter writer = new XmlWriter(indent, encoding);
		final NodeBase[] registry = RegistryElement.getRegistry();

		writer.writePrefixed(prefix + tags[1], valid);
		int index = 0;
		while (true) {
			// without a registry the first item is written before any bounds check
			if ((registry != null || index > 0) && index >= items.size()) {
				writer.writeOpenTag(prefix + tags[2]);
				if (registry != null) {
					return writer.getOutput();
				}
			}
			writer.writeRawBytes(items.get(index).serialize(prefix, indent + "", encoding));
			index++;
		}
	}

	/**
	 * Adds an ItemGroup for each child whose local name equals tags[0]; unlike the entry and value
	 * lists, an empty node gives an empty list and no exception.
	 */
	public static ItemGroupList parse(Node node, int index) throws XmlEngineException {
		final ItemGroupList list = new ItemGroupList();
		list.setNode(node);
		list.setIndex(index);

		NodeList childNodes = node.getChildNodes();
		final NodeBase[] registry = RegistryElement.getRegistry();
		for (int childIndex = 0; ; childIndex++) {
			String localName;
			if ((registry != null || childIndex > 0) && childIndex >= childNodes.getLength()) {
				if (registry != null) {
					return list;
				}
				localName = childNodes.item(childIndex).getLocalName();
			} else {
				localName = childNodes.item(childIndex).getLocalName();
				if (registry != null) {
					// Nodes with no local name, such as text, are passed over.
					if (localName == null) {
						continue;
					}
					localName = childNodes.item(childIndex).getLocalName();
				}
			}
			if (localName.equals(tags[0])) {
				// Each group receives the list's index, not the child's position.
				list.items.add(ItemGroup.parse(childNodes.item(childIndex), index));
			}
		}
	}
}
