package pl.com.galmelix.xml.dom.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Implementation of attribute (based on XmlNodeBase)
 *
 */
public class AttributeNode extends XmlNodeBase {
    private String value = null;
    private String name = null;

    public static final String ATTR_NAME;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] serialize(String format, String version, String label) {
        int[] flags = AbstractElement.getFlags();
        XmlWriter w = new XmlWriter(version, label);
        w.writeIndented(format + strings6[4]);

        String present = name;
        if (flags == null) {
            if (name != null)
                w.writeAttribute(strings6[0], name);
            present = value;
        }
        if (present != null) {
            w.writeAttribute(strings6[2], value);
        }
        w.writeCloseLine();
        return w.getOutput();
    }

    public static AttributeNode parseAttribute(Node node, int version) throws XmlException
    {
        AttributeNode encrNode = new AttributeNode();
        encrNode.setNode(node);
        int[] flags = AbstractElement.getFlags();

        encrNode.setIndex(version);

        Node elmname, attr;
        NamedNodeMap attributes = node.getAttributes();
        elmname = attributes.getNamedItem(strings6[3]);

        attr = elmname;
        if (flags == null) {
            if (elmname != null)
                encrNode.setName(attributes.getNamedItem(strings6[0]).getNodeValue());
            attr = attributes.getNamedItem(strings6[5]);
        }
        if (attr != null) {
            encrNode.setValue(attributes.getNamedItem(strings6[2]).getNodeValue());
        }

        return encrNode;
    }

    private static final String[] strings6;

    // Each packed table is a sequence of length-prefixed chunks; the two tables use different keys.
    static {
        String[] tmpStrings = new String[6];
        int sidx = 0;
        String string = "";
        int dlen = "".length();
        int chunkLength = '\u0003';
        int doff = -1;
        while (true) {
            doff++;
            tmpStrings[sidx++] = decodeChunk(string.substring(doff, doff + chunkLength), 119);
            doff += chunkLength;
            if (doff >= dlen) {
                break;
            }
            chunkLength = string.charAt(doff);
        }
        string = "";
        dlen = "".length();
        chunkLength = '\u0007';
        doff = -1;
        while (true) {
            doff++;
            tmpStrings[sidx++] = decodeChunk(string.substring(doff, doff + chunkLength), 59);
            doff += chunkLength;
            if (doff >= dlen) {
                break;
            }
            chunkLength = string.charAt(doff);
        }
        strings6 = tmpStrings;

        ATTR_NAME = strings6[1];
    }

    private static String decodeChunk(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
            int xor;
            switch (pos % 7) {
                case 0:
                    xor = 105;
                    break;
                case 1:
                    xor = 73;
                    break;
                case 2:
                    xor = 28;
                    break;
                case 3:
                    xor = 45;
                    break;
                case 4:
                    xor = 8;
                    break;
                case 5:
                    xor = 14;
                    break;
                default:
                    xor = 8;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ xor));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }
}
