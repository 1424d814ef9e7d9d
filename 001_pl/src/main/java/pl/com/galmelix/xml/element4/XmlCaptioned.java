/*
 * Models an XML element that holds an optional caption block and an optional footnote. parse
 * builds it from a DOM node, and encode writes it back to bytes. A static initializer fills a
 * private label table once, when the class loads. parse compares the local names of child nodes
 * against entries in that table, and encode writes its entries around the child content. Both
 * methods fetch the shared registry from RegistryElement before they handle children.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class XmlCaptioned extends NodeBase {

    // Pola

    protected ContentBlock caption = null;

    protected XmlFootnote footnote = null;

    // Stałe

    private static final String[] labels;
    /**
     * Public alias of labels[0], the label encode writes after all child content.
     */
    public static final String ITEM_TAG;
    static {
        // Odszyfrowanie tablicy etykiet
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\f';
        int pos = -1;
        int key = 44;
        boolean secondBlock = false;
        // Each pass takes partLength characters starting at pos. It XORs every character with key
        // ^ a mask chosen by its index modulo 7, then stores the result in the next slot of
        // decoded.
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask = index % 7 == 0 ? 96
                        : index % 7 == 1 ? 22 : index % 7 == 2 ? 58
                                : index % 7 == 3 ? 106
                                        : index % 7 == 4 ? 91
                                                : index % 7 == 5 ? 47 : 44;
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal label strings share one instance.
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            // The character right after a segment gives the next segment's length. When the first
            // block runs out, the loop restarts on a second block with its own key and starting
            // length, and it stops after that block.
            if (pos < dataLength) {
                partLength = data.charAt(pos);
            } else if (!secondBlock) {
                data = "";
                dataLength = "".length();
                partLength = '\f';
                pos = -1;
                key = 8;
                secondBlock = true;
            } else {
                break;
            }
        }
        labels = decoded;
        ITEM_TAG = labels[0];
    }

    // Metody publiczne

    public XmlFootnote getFootnote() {
        return footnote;
    }

    public void setFootnote(XmlFootnote footnote) {
        this.footnote = footnote;
    }

    public ContentBlock getCaption() {
        return caption;
    }

    public void setCaption(ContentBlock caption) {
        this.caption = caption;
    }

    public byte[] encode(String indent, String charSet, String lineBreak) {
        NodeBase[] ms = RegistryElement.getRegistry();
        XmlWriter writer = new XmlWriter(charSet, lineBreak);
        // The output order is fixed: the opening line built from labels[2] and the inherited valid
        // flag, then caption bytes, then footnote bytes, then labels[0]. This order holds whatever
        // order the children had in the source.
        writer.writePrefixed(indent + labels[2], valid);
        if (ms != null) {
            // The caption is written only when the registry is non-null, while the footnote has no
            // such condition.
            if (caption != null)
                writer.writeRawBytes(caption.serialize(indent, charSet + "",
                        lineBreak));
        }
        if (footnote != null) {
            writer.writeRawBytes(footnote.encode(indent, charSet + "",
                    lineBreak));
        }
        writer.writeOpenTag(indent + labels[0]);
        return writer.getOutput();
    }

    public static XmlCaptioned parse(Node node, int index)
            throws XmlEngineException {
        XmlCaptioned captioned = new XmlCaptioned();
        captioned.setNode(node);
        captioned.setIndex(index);
        NodeBase[] ms = RegistryElement.getRegistry();
        NodeList nodes = node.getChildNodes();
        // The loop has no bound in its header and exits through the length check below once every
        // child has been visited.
        for (int i = 0;; i++) {
            if (ms != null && i >= nodes.getLength()) {
                return captioned;
            }
            String localName = nodes.item(i).getLocalName();
            if (ms != null) {
                // Nodes that are not elements, such as text between tags, report a null local name
                // and are skipped.
                if (localName == null) {
                    continue;
                }
                localName = nodes.item(i).getLocalName();
            }
            // Example: children [text, caption element, footnote element] lead to a skip, then
            // setCaption, then setFootnote. A second child with either name replaces the earlier
            // value, so the last one wins.
            boolean matches = localName.equals(labels[3]);
            if (ms != null) {
                if (matches) {
                    captioned.setCaption(ContentBlock.parse(nodes.item(i), index));
                }
                // matches is computed again for the footnote name, so each child is tested against
                // both labels.
                matches = nodes.item(i).getLocalName().equals(labels[1]);
            }
            if (matches) {
                captioned.setFootnote(XmlFootnote.parse(nodes.item(i), index));
            }
        }
    }
}
