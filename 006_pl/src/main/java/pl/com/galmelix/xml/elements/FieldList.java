/*
 * Holds Field elements and turns them to and from XML. serializeFields writes a prefixed element,
 * each Field's bytes and a closing tag. parseFields collects the Field children of a DOM node.
 * Part.getFlags() is read on both paths and, when non-null, shortens them. Tag names come from a
 * four-entry table built once in the static block.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlWriter;

public class FieldList extends ElementList<Field> {

	/**
	 * Entries 0 to 3 serve as error message, child name, opening tag and closing tag; entry 3 is
	 * also fieldTag.
	 */
	private static final String[] fieldTags;

	// Decodes the encoded string table in two parts, each with its own key.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 41;
		int position = -1;
		int key = 74;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 35;
						break;
					case 1:
						mask = 75;
						break;
					case 2:
						mask = 66;
						break;
					case 3:
						mask = 118;
						break;
					case 4:
						mask = 125;
						break;
					case 5:
						mask = 116;
						break;
					default:
						mask = 72;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			// The char after each chunk holds the next chunk's length; when none is left, this
			// part ends.
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 12;
			position = -1;
			key = 108;
			secondPart = true;
		}
		fieldTags = decoded;
		fieldTag = FieldList.fieldTags[3];
	}

	public static final String fieldTag;

    public FieldList() {
        super(new Field());
    }

    /**
     * Writes the opening element from container plus entry 2 with this.valid, then each item's
     * bytes with space + "" as its space, then the closing tag from entry 3. With flags set and
     * three items, only the first item's bytes follow the opening element and no closing tag is
     * written.
     */
    public byte[] serializeFields(String container, String space, String schema) {
        byte[] itemBytes;
        int i;
        XmlWriter writer = new XmlWriter(space, schema);
        int[] flags = Part.getFlags();
        writer.writePrefixed(container + FieldList.fieldTags[2], this.valid);
        i = 0;
        while(true) {
            if(i < this.items.size()) {
                itemBytes = this.items.get(i).toBytes(container, space + "", schema);
                ++i;
                writer.writeRawBytes(itemBytes);
                // when flags are set, output stops after the first item
                if(flags != null) {
                    break;
                }
                if(flags == null) {
					continue;
				}
            }

            // Reached when the items run out; for an empty list this follows the opening element
            // directly.
            writer.writeOpenTag(container + FieldList.fieldTags[3]);
            break;
        }

        return writer.getOutput();
    }

    public static FieldList parseFields(Node node, int index) throws XmlException {
        FieldList list = new FieldList();
        list.setNode(node);
        list.setIndex(index);
        int[] flags = Part.getFlags();
        NodeList children = node.getChildNodes();
        int childIndex = 0;
        while (childIndex < children.getLength()) {
            if (flags != null) {
                // Non-null flags skip every child, leaving the list empty.
                break;
            }
            if (children.item(childIndex).getLocalName() != null
                    && children.item(childIndex).getLocalName().equals(FieldList.fieldTags[1])) {
                list.items.add(Field.parse(children.item(childIndex), index));
            }
            childIndex++;
        }

        // This runs after the loop, so only a node with no children at all throws; unmatched
        // children give an empty list.
        if (children.getLength() == 0) {
            throw new XmlException(FieldList.fieldTags[0]);
        }

        return list;
    }
}
