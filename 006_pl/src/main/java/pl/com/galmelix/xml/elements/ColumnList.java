/*
 * Holds Line elements and turns them to and from XML. serializeColumns writes a prefixed element,
 * then each Line's own bytes, then a closing tag. parseColumns fills a new list from the matching
 * children of a DOM node. Both read Part.getFlags(), and a non-null result cuts either path short.
 * Tag names come from the table the static block builds.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlWriter;

public class ColumnList extends ElementList<Line> {
    private static final String[] columnTags;

    // Decodes the encoded string table in two parts, each with its own key.
    static {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 24;
		int position = -1;
		int key = 12;
		boolean secondPart = false;
		while (true) {
			// position starts at -1, so on the first pass it lands on 0; on later passes this step
			// skips the length char.
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 54;
						break;
					case 1:
						mask = 85;
						break;
					case 2:
						mask = 119;
						break;
					case 3:
						mask = 113;
						break;
					case 4:
						mask = 29;
						break;
					case 5:
						mask = 99;
						break;
					default:
						mask = 90;
						break;
				}
				// Each char is XORed with key ^ mask, and the mask cycles every seven chars: at
				// charIndex 8, 8 % 7 = 1 gives mask 85, so the char is XORed with 12 ^ 85 = 89.
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				// The char right after a chunk gives the next chunk's length.
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Once the first part is used up, the second text starts with its own key and length;
			// running out again ends the loop.
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 23;
			position = -1;
			key = 95;
			secondPart = true;
		}
		columnTags = decoded;
		columnTag = ColumnList.columnTags[1];
	}

	public static final String columnTag;

    public ColumnList() {
        super(new Line());
    }

    public byte[] serializeColumns(String container, String space, String schema) {
        byte[] itemBytes;
        int i;
        XmlWriter writer = new XmlWriter(space, schema);
        int[] flags = Part.getFlags();
        writer.writePrefixed(container + ColumnList.columnTags[0], this.valid);
        i = 0;
        while(true) {
            if(i < this.items.size()) {
                itemBytes = this.items.get(i).toBytes(container, space + "", schema);
                ++i;
                writer.writeRawBytes(itemBytes);
                // when flags are set, output stops after the first item
                if(flags != null) {
                    // This break leaves the outer loop, so the closing tag below is skipped too.
                    break;
                }
                if(flags == null) {
					continue;
				}
            }

            writer.writeOpenTag(container + ColumnList.columnTags[1]);
            break;
        }

        return writer.getOutput();
    }

    public static ColumnList parseColumns(Node node, int index) throws XmlException {
        ColumnList list = new ColumnList();
        int[] flags = Part.getFlags();
        list.setNode(node);
        list.setIndex(index);
        NodeList children = node.getChildNodes();
        int childIndex = 0;
        while (childIndex < children.getLength()) {
            if (flags != null) {
                break;
            }
            if (children.item(childIndex).getLocalName() != null
                    && children.item(childIndex).getLocalName().equals(ColumnList.columnTags[2])) {
                list.items.add(Line.parse(children.item(childIndex), index));
            }
            childIndex++;
        }

        // This check runs after the loop, so only a node with no children at all throws; children
        // that never match give an empty list.
        if (children.getLength() == 0) {
            throw new XmlException(ColumnList.columnTags[3]);
        }

        return list;
    }
}
