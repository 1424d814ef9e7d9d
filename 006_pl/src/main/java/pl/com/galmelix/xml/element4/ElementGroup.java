/*
 * Reads one DOM element into an ElementGroup and writes it back out through the inherited write
 * method. parse records the node and index, may take a header attribute, then walks the child
 * nodes and hands each matching child to the SignatureElement, CanonicalizationMethod, ColumnNode
 * or Attribute2 parser. All tag and attribute names come from the tagNames table, which the static
 * initializer fills once. Parsing fails with XmlException when the node it reads has no children.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.Attribute2;
import pl.com.galmelix.xml.elements.ColumnNode;
import pl.com.galmelix.xml.signature3.CanonicalizationMethod;

public class ElementGroup extends RequestWriter {
    public static final String tagName;
    private static final String[] tagNames;

    // Decodes the length-prefixed, XOR-masked tag names.
    static {
        // There are nine slots and the decode loop fills one per chunk, so the packed data can
        // hold at most nine chunks before the index runs past the array.
        String[] strings = new String[9];
        int count = 0;
        String packed = "";
        int length = 18;
        int key = 122;
        int position = 0;
        boolean secondPart = false;

        // Each pass decodes one chunk. The first chunk's length is preset, and each later length
        // is the character just after the previous chunk. When the first packed string runs out,
        // the loop restarts once on a second string with its own first length and key.
        while (true) {
            char[] chars = packed.substring(position, position + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                // The mask repeats every seven characters. For example, j = 8 gives j % 7 = 1 and
                // mask 11, so with key 122 the character is XORed with 122 ^ 11 = 113.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            position += length;
            if (position < packed.length()) {
                length = packed.charAt(position);
                position++;
            } else if (!secondPart) {
                secondPart = true;
                packed = "";
                length = 12;
                key = 65;
                position = 0;
            } else {
                break;
            }
        }

        tagNames = strings;
        // The public tagName is entry 6, while encode writes the element under entry 0.
        tagName = tagNames[6];
    }

    public byte[] encode(String prefix, String namespace, String encoding) {
        return this.write(prefix, ElementGroup.tagNames[0], namespace, encoding);
    }

    public static ElementGroup parse(Node node, int index) throws XmlException {
        ElementGroup group = new ElementGroup();
        String[] strings = getStrings();
        group.setNode(node);
        group.setIndex(index);
        NamedNodeMap attributes = node.getAttributes();

        // This lookup happens before the check. When getStrings returns null, source stays this
        // attribute node and the children are read from it instead of from the element.
        Node source = attributes.getNamedItem(tagNames[8]);
        if (strings != null) {
            if (source != null) {
                group.setHeader(attributes.getNamedItem(tagNames[4]).getNodeValue());
            }
            source = node;
        }

        NodeList children = source.getChildNodes();
        // The loop runs only when getStrings returned non-null. Nodes with a null local name, such
        // as text nodes, are skipped, and children matching no name are ignored.
        for (int position = 0; strings != null && position < children.getLength(); position++) {
            Node child = children.item(position);
            String localName = child.getLocalName();
            if (localName == null) {
                continue;
            }

            if (localName.equals(tagNames[3])) {
                group.setSigner(SignatureElement.parse(child, index));
            } else if (localName.equals(tagNames[5])) {
                group.setMeta(CanonicalizationMethod.fromNode(child));
            } else if (localName.equals(tagNames[7])) {
                group.setEncoder(ColumnNode.parse(child, index));
            } else if (localName.equals(tagNames[1])) {
                group.setOptions(Attribute2.parse(child, index));
            }
        }

        try {
            // Only an empty child list fails. Children that match no known name still produce a
            // group with none of the parts set.
            if (children.getLength() == 0) {
                throw new XmlException(tagNames[2]);
            }
            return group;
        } catch (XmlException e) {
            throw rethrow(e);
        }
    }

    /**
     * Returns its argument unchanged, so the catch above throws the same exception again.
     */
    private static XmlException rethrow(XmlException exception) {
        return exception;
    }
}
