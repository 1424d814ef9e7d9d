/*
 * Converts between a DOM node and bytes for an element wrapping one SignatureInfo child. parse
 * takes the content from the first child element with a matching name. toBytes writes a prefixed
 * leading tag, the content's bytes and the labels[2] tag. Children are read only when
 * Flags.isDisabled() returns false, the opposite of the test ContainerElement makes.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.Flags;

public class OptionalElement extends AbstractXmlNode {
    /**
     * Four strings from the static block: index 0 is the parse error message, 1 the child name, 2
     * the element name and 3 the leading tag.
     */
    private static final String[] labels;
    public static final String elementName;

    // Decodes the label table: two length-prefixed data blocks, each XOR-ed with its own key
    static {
        String[] s = new String[4];
        int i = 0;
        String s0 = "";
        int length = s0.length();
        char c = 46;
        int j = -1;
        int key = 86;
        boolean second = false;

        while (true) {
            String s1 = s0.substring(++j, j + c);
            char[] caa = s1.toCharArray();
            int k = 0;
            do {
                caa[k] ^= key ^ (k % 7 == 0 ? 93 : k % 7 == 1 ? 118 : k % 7 == 2 ? 54 :
                    k % 7 == 3 ? 123 : k % 7 == 4 ? 52 : k % 7 == 5 ? 111 : 83);
                k++;
            } while (k < caa.length);

            s[i++] = new String(caa).intern();
            if ((j += c) < length) {
                c = s0.charAt(j);
                continue;
            }
            if (second) {
                break;
            }

            s0 = "";
            length = s0.length();
            c = 17;
            j = -1;
            key = 15;
            second = true;
        }

        labels = s;
        elementName = labels[2];
    }

    private SignatureInfo content;

    /**
     * content must be set before this is called, because its bytes are always written between the
     * two tags.
     */
    public byte[] toBytes(String ni, String nn) {
        XmlWriter writer = new XmlWriter(ni, nn);

        writer.writePrefixed(labels[3], dirty);
        writer.writeRawBytes(content.write(ni, nn));
        writer.writeOpenTag(labels[2]);
        return writer.getOutput();
    }

    public static OptionalElement parse(Node node) throws XmlException {
        boolean disabled = Flags.isDisabled();
        OptionalElement optional = new OptionalElement();

        NodeList nodes = node.getChildNodes();

        // when the flag is set, the children are skipped entirely
        int start = nodes.getLength();
        // When Flags.isDisabled() is false, a node without child nodes throws, and otherwise the
        // node itself is stored through setNode.
        if (!disabled) {
            if (start == 0) {
                throw new XmlException(labels[0]);
            }

            optional.setNode(node);
            start = 0;
        }

        for (int i = start; i < nodes.getLength(); i++) {

            if (nodes.item(i).getLocalName() != null || disabled) {
                String nodeName = nodes.item(i).getLocalName();

                if (nodeName.equals(labels[1])) {
                    optional.setContent(SignatureInfo.parse(nodes.item(i)));
                    // The loop runs only in this mode, so the method returns after the first
                    // matching child.
                    if (!disabled) {
                        return optional;
                    }
                }
            }
        }
        return optional;
    }

    public SignatureInfo getContent() {
        return content;
    }

    public void setContent(SignatureInfo content) {
        this.content = content;
    }
}
