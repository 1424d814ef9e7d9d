/*
 * Maps one DOM element to an object holding an optional name attribute, an ElementNode child and a
 * TextNode child, and writes it back as bytes. parse reads the attribute and scans the element's
 * children, handing matching ones to ElementNode.parse and TextNode.parse. serialize writes the
 * opening text, the attribute and whichever children are set through an XmlWriter, then the
 * closing tag. When XmlContext.getPrefix() is non-null, the name and value child are neither read
 * nor written, and parse looks at the first child only.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class AttributedElement extends XmlNodeBase {
    private String name = null;
    private ElementNode valueNode = null;
    private TextNode textNode = null;
    /**
     * Set at class load to strings[3], the same entry serialize writes last.
     */
    public static final String tagName;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public TextNode getTextNode() {
        return textNode;
    }

    public void setTextNode(TextNode value) {
        textNode = value;
    }

    public ElementNode getValueNode() {
        return valueNode;
    }

    public void setValueNode(ElementNode value) {
        valueNode = value;
    }

    /**
     * Children are appended value child first, then text child, so reordering these calls changes
     * the produced bytes; unset children are skipped rather than written empty.
     */
    public byte[] serialize(String pref, String addPrefix, String terminator) {
        String publicHeader = XmlContext.getPrefix();
        XmlWriter writer = new XmlWriter(addPrefix, terminator);
        {{
            writer.writeIndented(pref + strings[4]);
            if (publicHeader == null) {
                if (name != null)
                    writer.writeAttribute(strings[1], name);
                writer.writeBlankLine(valid);
            }
            if (publicHeader == null) {
                if (valueNode != null)
                    writer.writeRawBytes(valueNode.write(pref, addPrefix + "", terminator));
            }
            if (textNode != null)
                writer.writeRawBytes(textNode.write(pref, addPrefix + "", terminator));
        }
            writer.writeOpenTag(pref + strings[3]);
        }
        return writer.getOutput();
    }

    public static AttributedElement parse(Node parent, int level) throws XmlException {
        AttributedElement result = new AttributedElement();
        String prefix = XmlContext.getPrefix();
        result.setNode(parent);
        result.setIndex(level);
        NamedNodeMap  attrs = parent.getAttributes();
        // node is reused: it first holds the attribute and, when no prefix is set, is replaced by
        // parent so the scan below runs over the element's own children.
        Node node = attrs.getNamedItem(strings[0]);

        if (prefix == null) {
            if (node != null)
                result.setName(attrs.getNamedItem(strings[1]).getNodeValue());
            node = parent;
        }
        NodeList children = node.getChildNodes();

        for (int i = 0; i < children.getLength(); ++i) {
            String name = children.item(i).getLocalName();
            if (prefix == null) {
                // DOM text and comment nodes have a null local name and are skipped here when no
                // prefix is set.
                if (name == null)
                    continue;
                name = children.item(i).getLocalName();
            }

            boolean matches = name.equals(strings[5]);
            if (prefix == null) {
                if (matches) {
                    ElementNode elementNode = ElementNode.parse(children.item(i), level);
                    result.setValueNode(elementNode);
                }
                // Each child is tested against both names; if several children match, the last one
                // parsed wins because the setters overwrite earlier results.
                matches = children.item(i).getLocalName().equals(strings[2]);
            }
            if (matches) {
                TextNode textNode = TextNode.parse(children.item(i), level);
                result.setTextNode(textNode);
            }
            if (prefix != null)
                break;
        }
        return result;
    }

    private static final String[] strings;

    // decodes the string table
    static {
        // Two runs fill the six-slot table in order, the first decoded with key 2 and a first
        // chunk of 2 characters, the second with key 16 and 18. After each chunk, the next
        // character, if any, gives the length of the following chunk, and the offset++ at the top
        // of the loop steps over it.
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 2;
        int offset = -1;
        do {
            offset++;
            decoded[count++] = decode(data.substring(offset, offset + chunkLength), 2);
            offset += chunkLength;
            if (offset < dataLength)
                chunkLength = data.charAt(offset);
        } while (offset < dataLength);

        data = "";
        dataLength = "".length();
        chunkLength = 18;
        offset = -1;
        do {
            offset++;
            decoded[count++] = decode(data.substring(offset, offset + chunkLength), 16);
            offset += chunkLength;
            if (offset < dataLength)
                chunkLength = data.charAt(offset);
        } while (offset < dataLength);

        strings = decoded;
        tagName = strings[3];
    }

    /**
     * XORs each character with key ^ mask, where mask is picked by index mod 7. With key 16 at
     * index 0 the mask is 61 and the XOR value 45; index 7 uses the same mask. Interning lets
     * equal entries share one instance.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 7;
                    break;
                case 4:
                    mask = 38;
                    break;
                case 5:
                    mask = 67;
                    break;
                default:
                    mask = 123;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
