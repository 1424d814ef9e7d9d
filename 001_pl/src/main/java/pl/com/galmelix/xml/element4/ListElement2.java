/*
 * Holds a list of Item children and an optional string value, built from a DOM node and written
 * back out as XML bytes. parse records the node and index, reads the attribute when
 * RegistryElement.getRegistry() is non-null, and then walks the child nodes, passing each one
 * whose local name matches to Item.parse. serialize reverses this through one XmlWriter: it writes
 * the opening text, the attribute when set, each child's own bytes and then the closing tag. Both
 * methods branch on whether that shared registry is null. All tag, attribute and message strings
 * come from a table that is filled once when the class loads.
 */
package pl.com.galmelix.xml.element4;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class ListElement2 extends NodeBase {
	/**
	 * Set from the last table entry at class load, and serialize writes the same entry as its
	 * closing tag.
	 */
	public static final String tagName;
	
	/**
	 * Raw list, and both methods treat each element as an Item, so storing any other type makes
	 * serialize fail on the cast.
	 */
	protected ArrayList children = new ArrayList();

	/**
	 * A null value means serialize writes no attribute.
	 */
	private String value = null;

	/**
	 * Entries by index: 0 is the opening text, 3 is the attribute written and read, 4 is the
	 * attribute whose presence parse checks, 2 is the child name, 1 is the error message, and 5 is
	 * the closing tag.
	 */
	private static final String[] strings;
	
	// decodes the packed string table: chunks are XOR-ed with a salt and a 7-step key
	static
	{
		final String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 25;
		int offset = -1;
		int salt = 92;
		boolean lastPart = false;
		while (true)
		{
			offset++;
			final char[] arrayOfChar = packed.substring(offset, offset + chunkLength).toCharArray();
			int i = 0;
			do
			{
				int c1;
				switch (i % 7)
				{
				case 0:
					c1 = 10;
					break;
				case 1:
					c1 = 45;
					break;
				case 2:
					c1 = 82;
					break;
				case 3:
					c1 = 39;
					break;
				case 4:
					c1 = 76;
					break;
				case 5:
					c1 = 22;
					break;
				default:
					c1 = 51;
					break;
				}
				arrayOfChar[i] = (char) (arrayOfChar[i] ^ (salt ^ c1));
				i++;
			} while (i < arrayOfChar.length);
			decoded[count++] = new String(arrayOfChar).intern();
			offset += chunkLength;
			if (offset < packedLength)
			{
				// the next chunk length is stored just before the chunk
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastPart) break;
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 2;
			offset = -1;
			salt = 88;
		}
		strings = decoded;
		tagName = strings[5];
	}
	
	public ArrayList getChildren() {
		return children;
	}
	
	public void setChildren(final ArrayList children) {
		// The caller's list becomes this object's list, so later changes to it show up in
		// serialize.
		this.children = children;
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	public byte[] serialize(final String indentifier, final String indentation, final String encoding){
		final NodeBase[] registry = RegistryElement.getRegistry();
		final XmlWriter xmlWriter = new XmlWriter(indentation, encoding);
		xmlWriter.writeIndented(indentifier + strings[0]);
		// With a null registry the attribute and blank line are skipped, but children and the
		// closing tag are still written.
		if (registry != null)
		{
			if(value != null) {
				xmlWriter.writeAttribute(strings[3], value);
			}
			xmlWriter.writeBlankLine(valid);
		}
		
		if (children.size() > 0)
		{
			for (int i = 0; i < children.size(); i++)
			{
				// Each child writes its bytes with the same prefix and the same indentation as
				// this element.
				xmlWriter.writeRawBytes(((Item) children.get(i)).serialize(indentifier, indentation + new StringBuilder(), encoding));
			}
		}
		xmlWriter.writeOpenTag(indentifier + strings[5]);
		
		return xmlWriter.getOutput();
	}
	
	public static ListElement2 parse(final Node node, final int index1) throws XmlEngineException {
		final ListElement2 listElement2 = new ListElement2();
		final NodeBase[] registry = RegistryElement.getRegistry();
		listElement2.setNode(node);
		listElement2.setIndex(index1);
		NamedNodeMap attributes = node.getAttributes();
		Node attrValue = attributes.getNamedItem(strings[4]);
		final Node root;
		if (registry != null) {
            // The value is taken from the strings[3] attribute only when the strings[4] attribute
            // exists.
            if (attrValue != null) listElement2.setValue(attributes.getNamedItem(strings[3])
                    .getNodeValue());
            root = node;
        } else {
            // With no registry, the children of the attribute node are scanned instead of the
            // element's own.
            root = attrValue;
        }
		final NodeList nodesList = root.getChildNodes();
		int i = 0;
		// without a registry the first child is read before the bounds check
		boolean checkBounds = registry != null;
		// checkBounds true means test i against the length, and false means examine item i.
		// Example with a registry and children [text, match, other]: at i=0 the local name is
		// null, so it is skipped; at i=1 an Item is added; i=2 does not match; at i=3 the list is
		// non-empty, so parse returns with one child.
		while (true) {
			final boolean matches;
			if (checkBounds) {
				if (i < nodesList.getLength()) {
					checkBounds = false;
					continue;
				}
				matches = nodesList.getLength() != 0;
				if (registry != null) {
					// Only an element with no child nodes throws; if it has children but none of
					// them match, the element is returned with an empty list.
					if (!matches) throw new XmlEngineException(strings[1]);
					return listElement2;
				}
			} else {
				String nodeName = nodesList.item(i)
						.getLocalName();
				if (registry != null) {
					// Nodes with a null local name, such as text or comment nodes, are skipped.
					if (nodeName == null) {
						i++;
						checkBounds = true;
						continue;
					}
					nodeName = nodesList.item(i)
							.getLocalName();
				}
				matches = nodeName.equals(strings[2]);
			}
			if (matches) {
				final Item child = Item.parse(nodesList.item(i), index1);
				listElement2.children
						.add(child);
			}
			i++;
			checkBounds = true;
		}
	}
}
