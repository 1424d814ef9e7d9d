/*
 * Models an XML element with an optional text attribute, an optional list section and an optional
 * detail child. parse reads the attribute from the DOM node's attribute map, then walks the child
 * elements and sends each one by local name to ListElement.read or XmlDetail.parse. encode writes
 * an indented start line, the attribute, the child bytes and finally ROOT_TAG. A static
 * initializer builds the private label table when the class loads, and both methods fetch the
 * RegistryElement registry first.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class XmlItem extends NodeBase {

    // Pola

    private String text = null;

    /**
     * Filled from a child whose local name matches labels[0], and written before detail.
     */
    private ListElement section = null;

    /**
     * Filled from a child whose local name matches labels[1], and written last among the children.
     */
    private XmlDetail detail = null;

    // Stałe

    private static final String[] labels;
    /**
     * Equal to labels[3], which encode writes after the children.
     */
    public static final String ROOT_TAG;
    static {
        // Odszyfrowanie tablicy etykiet
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\t';
        int pos = -1;
        int key = 5;
        boolean secondBlock = false;
        // Each pass XORs one segment of partLength characters with key ^ a mask picked by the
        // character's index modulo 7, and stores the interned result in the next slot of decoded.
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask = index % 7 == 0 ? 14
                        : index % 7 == 1 ? 4 : index % 7 == 2 ? 108
                                : index % 7 == 3 ? 103 : index % 7 == 4 ? 37
                                        : index % 7 == 5 ? 18 : 90;
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            // The character after a segment holds the next segment's length. After the first
            // block, the loop switches once to a second block with a new key and starting length.
            if (pos < dataLength) {
                partLength = data.charAt(pos);
            } else if (!secondBlock) {
                data = "";
                dataLength = "".length();
                partLength = '\u0010';
                pos = -1;
                key = 23;
                secondBlock = true;
            } else {
                break;
            }
        }
        labels = decoded;
        ROOT_TAG = labels[3];
    }

    // Metody publiczne

    public XmlDetail getDetail() {
        return detail;
    }

    public void setDetail(XmlDetail detail) {
        this.detail = detail;
    }

    public ListElement getSection() {
        return section;
    }

    public void setSection(ListElement section) {
        this.section = section;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte[] encode(String indent, String charSet, String lineBreak) {
        XmlWriter writer = new XmlWriter(charSet, lineBreak);
        NodeBase[] ms = RegistryElement.getRegistry();
        // The output order is fixed: the indented line with labels[4], the text attribute when it
        // is set, a blank line that carries valid, section bytes, detail bytes, then labels[3].
        writer.writeIndented(indent + labels[4]);
        if (ms != null) {
            if (text != null) {
                // The text is written under labels[5], the same attribute name parse reads it
                // from, so a parsed item keeps its text through encode.
                writer.writeAttribute(labels[5], text);
            }
            writer.writeBlankLine(valid);
        }
        if (ms != null) {
            if (section != null) {
                writer.writeRawBytes(section.serialize(indent, charSet + "",
                        lineBreak));
            }
        }
        if (detail != null) {
            writer.writeRawBytes(detail.serialize(indent, charSet + "", lineBreak));
        }
        writer.writeOpenTag(indent + labels[3]);
        return writer.getOutput();
    }

    public static XmlItem parse(Node node, int index)
            throws XmlEngineException {
        NodeBase[] ms = RegistryElement.getRegistry();
        XmlItem item = new XmlItem();
        item.setNode(node);
        item.setIndex(index);
        // node is expected to be an Element, because DOM returns a null attribute map for other
        // node types.
        NamedNodeMap aList = node.getAttributes();
        Node text = aList.getNamedItem(labels[2]);
        Node parent = text;
        if (ms != null) {
            // text stays null when the attribute named labels[2] is missing.
            if (text != null) {
                item.setText(aList.getNamedItem(labels[5]).getNodeValue());
            }
            // When the registry is present, children are taken from the item node itself, not from
            // the attribute node.
            parent = node;
        }
        NodeList nodes = parent.getChildNodes();
        for (int i = 0;; i++) {
            if (ms != null && i >= nodes.getLength()) {
                return item;
            }
            String localName = nodes.item(i).getLocalName();
            if (ms != null) {
                // Non-element children, such as whitespace text, have a null local name and are
                // skipped.
                if (localName == null) {
                    continue;
                }
                localName = nodes.item(i).getLocalName();
            }
            // Example: children [section element, detail element] set section and then detail.
            // Repeated children with one name overwrite each other, so the last one is kept.
            boolean matches = localName.equals(labels[0]);
            if (ms != null) {
                if (matches) {
                    item.setSection(ListElement.read(nodes.item(i), index));
                }
                // matches is computed again for the detail name, so each child is checked against
                // both labels.
                matches = nodes.item(i).getLocalName().equals(labels[1]);
            }
            if (matches) {
                item.setDetail(XmlDetail.parse(nodes.item(i), index));
            }
        }
    }
}
