/*
 * Holds Section3 elements and turns them to and from XML. serializeSections writes a prefixed
 * element, each section's bytes and a closing tag. parseSections builds a list from the children
 * of a DOM node whose local name matches, passing the same index to each parsed section. Both
 * paths read Part.getFlags() first and cut short when it is non-null. Tag strings come from the
 * static block's table.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlWriter;

public class SectionList extends ElementList<Section3> {
	/**
	 * Entry 0 is both sectionTag and the closing tag; entry 2 opens, entry 3 matches children, and
	 * entry 1 is the error message.
	 */
	private static final String[] sectionTags;

	// Decodes the encoded string table in two parts, each with its own key.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 14;
		int position = -1;
		int key = 57;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 33;
						break;
					case 1:
						mask = 121;
						break;
					case 2:
						mask = 126;
						break;
					case 3:
						mask = 80;
						break;
					case 4:
						mask = 54;
						break;
					case 5:
						mask = 2;
						break;
					default:
						mask = 88;
						break;
				}
				// Each char is XORed with key ^ mask, with the mask picked by charIndex % 7; char
				// 0 of the first part uses 57 ^ 33 = 24.
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			// The second part has its own text, key 100 and first length 14; exhausting it ends
			// the loop.
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 14;
			position = -1;
			key = 100;
			secondPart = true;
		}
		sectionTags = decoded;
		sectionTag = SectionList.sectionTags[0];
	}

	public static final String sectionTag;

    public SectionList() {
        super(new Section3());
    }

    public byte[] serializeSections(String container, String space, String schema) {
        byte[] itemBytes;
        int i;
        int[] flags = Part.getFlags();
        XmlWriter writer = new XmlWriter(space, schema);
        writer.writePrefixed(container + SectionList.sectionTags[2], this.valid);
        i = 0;
        while(true) {
            if(i < this.items.size()) {
                itemBytes = this.items.get(i).toBytes(container, space + "", schema);
                ++i;
                writer.writeRawBytes(itemBytes);
                // when flags are set, output stops after the first item
                if(flags != null) {
                    // This leaves the outer loop, so the closing tag is not written.
                    break;
                }
                if(flags == null) {
                    continue;
                }
            }

            writer.writeOpenTag(container + SectionList.sectionTags[0]);
            break;
        }

        return writer.getOutput();
    }

    public static SectionList parseSections(Node node, int index) throws XmlException {
        SectionList list = new SectionList();
        int[] flags = Part.getFlags();
        list.setNode(node);
        list.setIndex(index);
        NodeList children = node.getChildNodes();
        int childIndex = 0;
        while (childIndex < children.getLength()) {
            if (flags != null) {
                break;
            }
            // Only children whose local name is non-null and equal to entry 3 are parsed; text
            // nodes fall through.
            if (children.item(childIndex).getLocalName() != null
                    && children.item(childIndex).getLocalName().equals(SectionList.sectionTags[3])) {
                list.items.add(Section3.parse(children.item(childIndex), index));
            }
            childIndex++;
        }

        // This is tested after the loop: a childless node throws with entry 1, but unmatched
        // children return an empty list.
        if (children.getLength() == 0) {
            throw new XmlException(SectionList.sectionTags[1]);
        }

        return list;
    }
}
