/*
 * Converts between a DOM node and bytes for an element holding a Holder child and an optional
 * OptionalElement child. parse fills both fields through the setters, and toBytes splices each
 * child's own bytes after a leading line. Both directions depend on Flags.isEnabled(): when it
 * returns false, parse reads no children and toBytes writes only the leading line and the primary
 * child.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ContainerElement extends AbstractXmlNode {
    /**
     * Five strings built by the static block: index 4 is also elementName, index 2 is the parse
     * error message, and indexes 3 and 1 are the child names that parse matches.
     */
    private static final String[] labels;
    public static final String elementName;

    // Decodes the label table: two length-prefixed data blocks, each XOR-ed with its own key
    static {
        String[] s = new String[5];
        int i = 0;
        String s0 = "";
        int length = s0.length();
        char c = 12;
        int j = -1;
        int key = 78;
        boolean second = false;

        while (true) {
            String s1 = s0.substring(++j, j + c);
            char[] caa = s1.toCharArray();
            int k = 0;
            do {
                // Each character is XOR-ed with the block key and a value picked by its position
                // modulo 7, so this part of the mask repeats every seven characters.
                caa[k] ^= key ^ (k % 7 == 0 ? 62 : k % 7 == 1 ? 51 : k % 7 == 2 ? 49 : k % 7 == 3 ?
                    102 : k % 7 == 4 ? 22 : k % 7 == 5 ? 79 : 66);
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
            c = 18;
            j = -1;
            key = 122;
            second = true;
        }

        labels = s;
        elementName = labels[4];
    }

    private Holder primary;

    private OptionalElement optional;

    /**
     * primary must be set before this is called, since its bytes are always written.
     */
    public byte[] toBytes(String ni, String nn) {
        XmlWriter writer = new XmlWriter(ni, nn);
        boolean disabled = Flags.isEnabled();
        writer.writeLine(labels[0], valid);
        writer.writeRawBytes(primary.toBytes(ni, nn));
        // The optional child and the labels[4] tag are written only when Flags.isEnabled() is
        // true, and a null optional is left out.
        if (disabled) {
            if (optional != null)
                writer.writeRawBytes(optional.toBytes(ni, nn));

            writer.writeOpenTag(labels[4]);
        }

        return writer.getOutput();
    }

    public static ContainerElement parse(Node node) throws XmlException {
        ContainerElement container = new ContainerElement();

        NodeList nodes = node.getChildNodes();
        boolean disabled = Flags.isEnabled();

        // when the flag is off, the children are skipped entirely
        int start = nodes.getLength();
        if (disabled) {
            // With the flag on, a node with no child nodes is rejected before any attributes are
            // read.
            if (start == 0) {
                throw new XmlException(labels[2]);
            }

            container.readAttributes(node);
            start = 0;
        }

        for (int i = start; i < nodes.getLength(); i++) {

            // getLocalName() is null for text and comment nodes, so with the flag on only elements
            // reach the name checks.
            if (nodes.item(i).getLocalName() != null || !disabled) {
                String nodeName = nodes.item(i).getLocalName();

                if (nodeName.equals(labels[3]))

                {
                    Holder holder = Holder.parse(nodes.item(i));
                    container.setPrimary(holder);
                    // With the flag on, parsing stops at the first recognised child, so later
                    // siblings are never read.
                    if (disabled) {
                        return container;
                    }
                }

                else if (nodes.item(i).getLocalName().equals(labels[1])) {

                    OptionalElement opt = OptionalElement.parse(nodes.item(i));
                    container.setOptional(opt);
                    if (disabled) {
                        return container;

                    }
                }
            }

        }

        return container;
    }

    public Holder getPrimary() {
        return primary;
    }

    public void setPrimary(Holder primary) {
        this.primary = primary;
    }

    public OptionalElement getOptional() {
        return optional;
    }

    public void setOptional(OptionalElement optional) {
        this.optional = optional;
    }
}
