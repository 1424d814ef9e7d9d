/*
 * Parses a DOM element into a signature element, storing the first-child text as the prefix only
 * while TextNodeParser's shared array is null. After handling the node, it may switch that array
 * on, which changes how every later parse in these classes behaves. The order matters: the check
 * happens after the current node's text is read, so the node that triggers the switch still gets
 * its prefix.
 */
package pl.com.galmelix.xml.nodes;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

/**
 * Element read from a DOM node; the normalized value of the node's first child becomes its prefix.
 */
public class ValueNodeParser extends AbstractSignatureElement {

    public ValueNodeParser() {
    }

    @Override
    public byte[] encodeSegment(String tagName, String commonPrefix, String defaultNamespace) {
        // Passes names[2] as the name argument together with the caller's values.
        return encodeSegmentWithName(tagName, names[2], commonPrefix, defaultNamespace);
    }

    /**
     * Requires the local name to equal names[0] (tagName) and otherwise throws XmlException with
     * message names[1].
     */
    public static ValueNodeParser parse(Node node, int index) throws XmlException {

        // The array is read before the switch below can change it, so this call's reading decision
        // uses the state that held on entry.
        String[] tn = TextNodeParser.getStrings();

        if (!node.getLocalName().equals(names[0])) {
            throw new XmlException(names[1]);
        }

        ValueNodeParser valueNode = new ValueNodeParser();
        valueNode.setNode(node);
        valueNode.setIndex(index);

        Node firstChild = node.getChildNodes().item(0);
        String prefixValue = "";

        // When the array is already set, the prefix is never assigned here and keeps the base
        // class's value.
        if (tn == null) {
            if (firstChild != null && firstChild.getNodeValue() != null)
                prefixValue = XmlSerializer.passThrough(firstChild.getNodeValue());

            valueNode.setPrefix(prefixValue);
        }

        // When XmlElement.isEnabled() is false, a two-slot array is installed; from then on, every
        // parser here that checks TextNodeParser.getStrings() skips reading text.
        if (!XmlElement.isEnabled())
            TextNodeParser.setStrings(new String[2]);

        return valueNode;
    }

    private static final String[] names;
    public static final String tagName;
    static {
        String[] fieldOffsets = new String[3];
        int n = 0;

        // decodes the string table; each chunk is preceded by its length
        String packed = "";
        int length = "".length();
        // The first chunk is 10 characters long, and each character is XORed with 30 combined with
        // the cycling mask.
        char j = '\n';
        int i0 = -1;
        int k = 30;
        while (true) {
            i0++;
            char[] c = packed.substring(i0, i0 + j).toCharArray();
            int k0 = 0;
            do {
                int mask;
                switch (k0 % 7) {
                    case 0:
                        mask = 5;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 91;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 44;
                        break;
                    default:
                        mask = 46;
                        break;
                }
                // For example, at position 8 the index is 8 mod 7 = 1, so the mask is 126 and the
                // character is XORed with 30 ^ 126 = 96.
                c[k0] = (char) (c[k0] ^ (k ^ mask));
                k0++;
            } while (k0 < c.length);

            fieldOffsets[n++] = (new String(c)).intern();

            // Advances past the chunk; the character at the new offset is the next chunk's length.
            if ((i0 += j) >= length)
                break;
            j = packed.charAt(i0);
        }

        names = fieldOffsets;
        tagName = names[0];
    }

}
