/*
 * Reads and writes a list element whose children are ImageBlock entries. serialize writes a start
 * element named strings[1] carrying the valid flag, appends each block's bytes in order, and ends
 * with a tag named tagName. parse collects every child whose local name is strings[2] and rejects
 * a node that has no children at all. All four names come from a two-block string table that the
 * static initializer decodes once, when the class loads.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.blocks.ImageBlock;

public class SectionList extends ElementList<ImageBlock> {
    /** Nazwa elementu XML */
    public static final String tagName;
    private static final String strings[];

    static {
        // The string table is stored XOR-encoded in length-prefixed segments, split over two blocks with their own keys
        String decoded[] = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = '4';
        int key = 15;
        // lastBlock is false while the first block is being read. When that block runs out,
        // encoded, key and segmentLength are reloaded once for the second block, and the next time
        // a block runs out the loop stops.
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char chars[] = encoded.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 1;
                    break;
                case 2:
                    mask = 96;
                    break;
                case 3:
                    mask = 5;
                    break;
                case 4:
                    mask = 105;
                    break;
                case 5:
                    mask = 30;
                    break;
                default:
                    mask = 33;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < encodedLength) {
                segmentLength = encoded.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = '\u0016';
            key = 65;
            // Setting pos to -1 means the next pos++ starts the second block at index 0, the same
            // way the first block started.
            pos = -1;
            lastBlock = true;
        }
        // The two blocks together must hold exactly four segments, because a fifth would overflow
        // the array and fewer would leave null entries that tagName or the methods could read.
        strings = decoded;
        tagName = strings[3];
    }

    public byte[] serialize(String targetNamespacePrefix, String targetNamespace, String schemaLocation) {
        XmlWriter xmlWriter;
        xmlWriter = new XmlWriter(targetNamespace, schemaLocation);
        xmlWriter.writePrefixed(targetNamespacePrefix + strings[1], valid);
        int i = 0;
        // The check runs before each write, so an empty items list produces only the start element
        // and the final tag.
        do {
            if (i >= items.size()) {
                break;
            }
            xmlWriter.writeRawBytes(items.get(i).toBytes(targetNamespacePrefix, targetNamespace + "", schemaLocation));
            i++;
        } while (true);
        xmlWriter.writeOpenTag(targetNamespacePrefix + strings[3]);
        return xmlWriter.getOutput();
    }

    public static SectionList parse(Node xmlNode, int minOccurs) throws XmlException {
        SectionList list = new SectionList();
        list.setNode(xmlNode);
        list.setIndex(minOccurs);
        NodeList children = xmlNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getLocalName() != null && children.item(i).getLocalName().equals(strings[2])) {
                ImageBlock childElement = ImageBlock.parse(children.item(i), minOccurs);
                list.items.add(childElement);
            }
        }

        // This counts all child nodes, not the matches, so a node that holds only whitespace text
        // passes and gives an empty list.
        if (children.getLength() == 0) {
            throw new XmlException(strings[0]);
        } else {
            return list;
        }
    }

    public SectionList() {
        super(new ImageBlock());
    }
}
