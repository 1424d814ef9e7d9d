/*
 * Parses a DOM element into a signature element whose prefix is the element's first-child text,
 * passed through XmlSerializer.passThrough. The class also owns the static strings array, which
 * every parser here reads as a shared switch. Only whether that array is null is checked: while it
 * is null, parse reads text, and once any array is set, parse returns without setting a prefix.
 * encodeSegment delegates to encodeSegmentWithName with a name from the decoded names table.
 */
package pl.com.galmelix.xml.nodes;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

/**
 * Element read from a DOM node; the normalized value of the node's first child becomes its prefix.
 */
public class TextNodeParser extends AbstractSignatureElement {
    
    public TextNodeParser() {
        super();
    }

    @Override
    public byte[] encodeSegment(String tagName, String commonPrefix, String defaultNamespace) {
        // Passes names[0] as the name argument together with the caller's three values.
        return encodeSegmentWithName(tagName, names[0], commonPrefix, defaultNamespace);
    }

    /**
     * Throws XmlException with message names[1] unless the local name equals names[2], the same
     * value exposed as tagName.
     */
    public static TextNodeParser parse(Node node, int index) throws XmlException {

        String[] fieldOffsets = getStrings();

        if (!node.getLocalName().equals(names[2])) {
            throw new XmlException(names[1]);
        }

        TextNodeParser textNode = new TextNodeParser();
        textNode.setNode(node);
        textNode.setIndex(index);

        Node firstChild = node.getChildNodes().item(0);
        String prefixValue = "";

        // The early return leaves the prefix at whatever value the base class holds, without
        // reading any text.
        if (fieldOffsets != null) {
            return textNode;
        }

        // An empty element, or a first child with a null node value such as a nested element,
        // leaves the prefix as "".
        if (firstChild != null) {
            if (firstChild.getNodeValue() != null)
                prefixValue = XmlSerializer.passThrough(firstChild.getNodeValue());
        }
        textNode.setPrefix(prefixValue);

        return textNode;
    }

    /**
     * Replaces the switch for all parsers in this package at once; any non-null array, whatever
     * its contents, stops text reading.
     */
    public static void setStrings(String[] value) {
        TextNodeParser.strings = value;
    }

    public static String[] getStrings() {
        return strings;
    }

    private static final String[] names;
    private static String[] strings;
    public static final String tagName;
    static {
        String[] fieldOffsets = new String[3];
        int n = 0;
        // Starts the shared switch in its reading state before the names table is built.
        setStrings(null);

        // decodes the string table; each chunk is preceded by its length
        String packed = "";
        int length = "".length();
        // The first chunk is 18 characters long, and each character is XORed with 14 combined with
        // the cycling mask.
        char j = '\u0012';
        int i0 = -1;
        int k = 14;
        while (true) {
            i0++;
            char[] c = packed.substring(i0, i0 + j).toCharArray();
            int k0 = 0;
            do {
                int mask;
                switch (k0 % 7) {
                    case 0:
                        mask = 13;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 31;
                        break;
                    default:
                        mask = 65;
                        break;
                }
                c[k0] = (char) (c[k0] ^ (k ^ mask));
                k0++;
            } while (k0 < c.length);

            fieldOffsets[n++] = (new String(c)).intern();
            // The loop stops when the offset passes the end of the packed data; otherwise the next
            // character gives the next chunk's length.
            if ((i0 += j) >= length)
                break;
            j = packed.charAt(i0);
        }

        names = fieldOffsets;
        // The expected local name checked by parse is published as tagName.
        tagName = names[2];
    }
}
