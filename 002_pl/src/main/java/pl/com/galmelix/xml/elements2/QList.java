/*
 * Reads and writes a list element whose children are ItemElement entries. serialize writes a start
 * element named strings[0] carrying the valid flag, appends each item's own bytes in list order,
 * and ends with a tag named tagName. parse does the reverse: it keeps the DOM node and collects
 * every child whose local name is strings[2]. All three names come from the string table that the
 * static initializer fills once at class load, before either method can run.
 */
package pl.com.galmelix.xml.elements2;

import java.net.URISyntaxException;
import javax.xml.transform.TransformerException;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class QList extends ElementList<ItemElement> {
    /** Nazwa elementu XML */
    public static final String tagName;
    private static final String strings[];

    static {
        // The string table is stored XOR-encoded in length-prefixed segments
        String decoded[] = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // This is the length of the first segment; the length of each later segment is read from
        // the character just after the segment before it.
        char segmentLength = '\b';
        int key = 91;
        int pos = -1;
        while (true) {
            pos++;
            // pos has already stepped past the length character. For example, a first segment of
            // length 8 covers positions 0 to 7, position 8 holds the next length, and the next
            // segment starts at 9.
            char chars[] = encoded.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 73;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 113;
                    break;
                case 4:
                    mask = 73;
                    break;
                case 5:
                    mask = 26;
                    break;
                default:
                    mask = 113;
                    break;
                }
                // The mask is chosen by index % 7, so characters 0 and 7 of a segment are XORed
                // with the same value.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            // The number of segments read before this point must match the three array slots, or
            // count overflows the array.
            if (pos >= encodedLength) {
                break;
            }
            segmentLength = encoded.charAt(pos);
        }
        strings = decoded;
        tagName = strings[1];
    }

    public byte[] serialize(String targetNamespacePrefix, String targetNamespace, String schemaLocation) {
        XmlWriter xmlWriter;
        xmlWriter = new XmlWriter(targetNamespace, schemaLocation);
        xmlWriter.writePrefixed(targetNamespacePrefix + strings[0], valid);
        for (int i = 0; i < items.size(); i++) {
            xmlWriter.writeRawBytes(items.get(i).write(targetNamespacePrefix, targetNamespace + "", schemaLocation));
        }

        xmlWriter.writeOpenTag(targetNamespacePrefix + strings[1]);
        return xmlWriter.getOutput();
    }

    public static QList parse(Node xmlNode, int minOccurs) throws XmlException, URISyntaxException, CanonicalizationException, TransformerException {
        QList list = new QList();
        list.setNode(xmlNode);
        list.setIndex(minOccurs);
        NodeList children = xmlNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // getLocalName is null for text and comment nodes, so only element children whose
            // local name equals strings[2] become items, kept in document order.
            if (children.item(i).getLocalName() != null && children.item(i).getLocalName().equals(strings[2])) {
                ItemElement itemElement = ItemElement.parse(children.item(i), minOccurs);
                list.items.add(itemElement);
            }
        }

        // If no child matches, an empty list is returned. minOccurs is stored through setIndex and
        // passed to each item, but it is not checked here.
        return list;
    }

    public QList() {
        super(new ItemElement());
    }
}
