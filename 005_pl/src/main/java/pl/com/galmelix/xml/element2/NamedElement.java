/*
 * Maps a DOM element with an optional name attribute, a data child and an extra child to an
 * object, and writes it back as bytes. fromNode records the node and position, then reads the
 * attribute and the child nodes and fills the fields through the setters. encode emits strings[4],
 * the name attribute, the data bytes and the extra bytes, then strings[3], all through an
 * XmlWriter. Each call reads Helper.getToken(), and a null result drops name and data from both
 * reading and writing. Tag and attribute names come from the strings table built in the static
 * block.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class NamedElement extends XmlNodeBase {

    public static final String TAG;
    private String name = null;
    private DataElement data = null;
    private ExtraElement extra = null;

    public ExtraElement getExtra() {
        return extra;
    }

    public void setExtra(ExtraElement extra) {
        this.extra = extra;
    }

    public DataElement getData() {
        return data;
    }

    public void setData(DataElement data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] encode(String prefix, String tabs, String lineEnd) {
        String token = Helper.getToken();
        XmlWriter xwriter = new XmlWriter(tabs, lineEnd);
        xwriter.writeIndented(prefix + strings[4]);
        // The name attribute and the writeBlankLine call carrying valid happen only with a token.
        if (token != null) {
            if (name != null)
                xwriter.writeAttribute(strings[1], name);
            xwriter.writeBlankLine(valid);
        }
        if (token != null) {
            // Data is written through its encrypt method, which takes no prefix, while extra below
            // receives the prefix.
            if (data != null)
                xwriter.writeRawBytes(data.encrypt(tabs + "", lineEnd));
        }
        // Extra is written whether or not a token is present, always after the data bytes.
        if (extra != null)
            xwriter.writeRawBytes(extra.encode(prefix, tabs + "", lineEnd));
        xwriter.writeOpenTag(prefix + strings[3]);
        return xwriter.getOutput();
    }

    public static NamedElement fromNode(Node node, int posCounter) throws XmlException {
        NamedElement me = new NamedElement();
        me.setNode(node);
        me.setIndex(posCounter);
        String token = Helper.getToken();
        NamedNodeMap map = node.getAttributes();
        // The presence of attribute strings[0] is tested, but the stored name comes from attribute
        // strings[1].
        Node attributeName = map.getNamedItem(strings[0]);
        Node parent;
        // Without a token, children are read from the strings[0] attribute node rather than from
        // the element itself.
        if (token == null) {
            parent = attributeName;
        } else {
            if (attributeName != null)
                me.setName(map.getNamedItem(strings[1]).getNodeValue());
            parent = node;
        }
        NodeList stNodes = parent.getChildNodes();
        for (int i = 0; i < stNodes.getLength(); i++) {
            String stNode = stNodes.item(i).getLocalName();
            // without a token only the first child node is examined
            if (token == null) {
                if (stNode.equals(strings[2]))
                    me.setExtra(ExtraElement.fromNode(stNodes.item(i), posCounter));
                break;
            }
            if (stNode == null)
                continue;
            // With a token, strings[2] fills data and strings[5] fills extra. The two tests are
            // separate, so each child is checked against both names, and a later match replaces an
            // earlier one. DataElement.parse receives no position.
            if (stNode.equals(strings[2]))
                me.setData(DataElement.parse(stNodes.item(i)));
            if (stNodes.item(i).getLocalName().equals(strings[5]))
                me.setExtra(ExtraElement.fromNode(stNodes.item(i), posCounter));
        }
        return me;
    }

    private static final String strings[];

    static {
        // decodes the string table from two length-prefixed packed blocks
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first chunk. Later chunk lengths come from a single prefix char, read at
        // the end of each pass and skipped by the next pos++.
        int chunkLength = 2;
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 78);
            pos += chunkLength;
            if (pos >= packedLength)
                break;
            chunkLength = packed.charAt(pos);
        }
        packed = "";
        packedLength = packed.length();
        chunkLength = 16;
        pos = -1;
        while (true) {
            pos++;
            // The second block is decoded with its own key, and its entries follow the first
            // block's in decoded.
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 108);
            pos += chunkLength;
            if (pos >= packedLength)
                break;
            chunkLength = packed.charAt(pos);
        }
        strings = decoded;
        // TAG is the same entry that encode passes to writeOpenTag at the end of its output.
        TAG = strings[3];
    }

    /**
     * Same scheme as Composite.decode but with its own seven masks. Each char is XORed with key ^
     * mask, with the mask chosen by index % 7, so index 7 reuses the case-0 mask. Interning lets
     * equal decoded entries share one instance.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
            case 0:
                mask = 89;
                break;
            case 1:
                mask = 2;
                break;
            case 2:
                mask = 73;
                break;
            case 3:
                mask = 47;
                break;
            case 4:
                mask = 121;
                break;
            case 5:
                mask = 32;
                break;
            default:
                mask = 19;
                break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
