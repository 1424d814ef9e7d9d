/*
 * Maps a DOM element holding a head child and a body child to an object, and writes it back as
 * bytes. fromNode records the node and position, then fills head and body from matching child
 * nodes. encode writes strings[2] through writePrefixed, then the head bytes, the body bytes, and
 * strings[0] through writeOpenTag. Each call reads Helper.getToken(), and without a token the head
 * is neither read nor written. Tag names come from the strings table built in the static block.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class PairElement extends XmlNodeBase {

    public static final String TAG;
    /**
     * Protected, so subclasses can read and replace head and body directly without going through
     * the setters.
     */
    protected HeadElement head = null;
    protected BodyElement body = null;

    public BodyElement getBody() {
        return body;
    }

    public void setBody(BodyElement body) {
        this.body = body;
    }

    public HeadElement getHead() {
        return head;
    }

    public void setHead(HeadElement head) {
        this.head = head;
    }

    public byte[] encode(String tabs0, String tabs, String lineEnd) {
        String token = Helper.getToken();
        XmlWriter xwriter = new XmlWriter(tabs, lineEnd);
        xwriter.writePrefixed(tabs0 + strings[2], valid);
        {
            // Head is written only with a token and always before body. Children receive the same
            // prefix and an unchanged tabs string.
            if (token != null && head != null)
                xwriter.writeRawBytes(head.encode(tabs0, tabs + "", lineEnd));
        }
        if (body != null)
            xwriter.writeRawBytes(body.encode(tabs0, tabs + "", lineEnd));
        xwriter.writeOpenTag(tabs0 + strings[0]);
        return xwriter.getOutput();
    }

    public static PairElement fromNode(Node node, int posCounter) throws XmlException {
        PairElement me = new PairElement();
        me.setNode(node);
        me.setIndex(posCounter);
        String token = Helper.getToken();
        NodeList stNodes = node.getChildNodes();
        for (int i = 0; i < stNodes.getLength(); i++) {
            String stNode = stNodes.item(i).getLocalName();
            // without a token only the first child node is examined
            if (token == null) {
                // Here strings[3] fills body. With a token, that name fills head instead, and
                // strings[1] fills body.
                if (stNode.equals(strings[3]))
                    me.setBody(BodyElement.fromNode(stNodes.item(i), posCounter));
                break;
            }
            if (stNode == null)
                continue;
            // These are separate tests rather than else-if, so each child is checked against both
            // names, and a later match replaces an earlier one.
            if (stNode.equals(strings[3]))
                me.setHead(HeadElement.fromNode(stNodes.item(i), posCounter));
            if (stNodes.item(i).getLocalName().equals(strings[1]))
                me.setBody(BodyElement.fromNode(stNodes.item(i), posCounter));
        }
        return me;
    }

    private static final String strings[];

    static {
        // decodes the string table from two length-prefixed packed blocks
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Both blocks start with a 12-char chunk. After each chunk, one char gives the next
        // chunk's length by its code, and pos++ steps over it.
        int chunkLength = 12;
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 80);
            pos += chunkLength;
            if (pos >= packedLength)
                break;
            chunkLength = packed.charAt(pos);
        }
        packed = "";
        packedLength = packed.length();
        chunkLength = 12;
        pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 99);
            pos += chunkLength;
            if (pos >= packedLength)
                break;
            chunkLength = packed.charAt(pos);
        }
        strings = decoded;
        // TAG is the entry that encode writes last through writeOpenTag.
        TAG = strings[0];
    }

    /**
     * XORs each char with key ^ mask, with the mask picked by index % 7 from this class's seven
     * values. For example, index 13 uses the default mask, since 13 % 7 = 6. A second call with
     * the same key undoes the change.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
            case 0:
                mask = 97;
                break;
            case 1:
                mask = 117;
                break;
            case 2:
                mask = 68;
                break;
            case 3:
                mask = 59;
                break;
            case 4:
                mask = 109;
                break;
            case 5:
                mask = 72;
                break;
            default:
                mask = 113;
                break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
