/*
 * Models an XML element made of one Header and one Body. serialize writes a prefixed start marker,
 * then the header's bytes, then the body's bytes, and ends with a tag built from ITEM_TAG. parse
 * rebuilds the pair from a DOM node by matching child local names. Names come from lookupNames,
 * filled by the static initializer on class load.
 */
package pl.com.galmelix.xml.signing2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Item extends XmlNodeBase {

    private Header header = null;
    private Body body = null;

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public byte[] serialize(String space, String indent) {
        XmlWriter xmlWriter = new XmlWriter(space, indent);
        xmlWriter.writePrefixed(Base.getPrefix() + lookupNames[0], valid);
        // Header and body must both be set before calling, because a null one throws
        // NullPointerException here. The output order is always header, then body.
        xmlWriter.writeRawBytes(this.header.serialize(space + "", indent));
        xmlWriter.writeRawBytes(this.body.serialize(space + "", indent));
        xmlWriter.writeOpenTag(Base.getPrefix() + ITEM_TAG);
        return xmlWriter.getOutput();
    }

    public static final String ITEM_TAG;

    private static final String[] lookupNames;

    private static XmlException wrap(XmlException e) {
        return e;
    }

    /**
     * Outside production mode, a child whose local name is lookupNames[1] becomes the header, and
     * one named lookupNames[2] becomes the body. A repeated child replaces the earlier one, and
     * other names are ignored.
     */
    public static Item parse(Node node) throws XmlException {
        Item item = new Item();
        item.setNode(node);
        boolean production = SignatureBase.isProduction();
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            // In production mode the loop stops at once, so header and body stay null and a later
            // serialize of this Item would throw.
            if (production)
                break;
            if (nodeList.item(i).getLocalName() != null) {
                if (nodeList.item(i).getLocalName().equals(lookupNames[1])) {
                    item.setHeader(Header.parseElement(nodeList.item(i)));
                }
                if (nodeList.item(i).getLocalName().equals(lookupNames[2]))
                    item.setBody(Body.parseElement(nodeList.item(i)));
            }
        }
        // This counts every child node, text included. An element holding only whitespace passes,
        // while one with no children at all raises XmlException with message lookupNames[3]. This
        // check runs in either mode.
        if (nodeList.getLength() == 0)
            throw new XmlException(lookupNames[3]);
        return item;
    }

    // decodes the lookup strings from two length-prefixed blocks
    static {
        // Holds five strings, so the two blocks together must yield exactly that many.
        String[] s = new String[5];
        int iStr = 0;
        String data = "";
        int len = data.length();
        char count = 11;
        int index = -1;
        int k = 72;
        boolean secondBlock = false;
        while (true) {
            index++;
            char[] buffer = data.substring(index, index + count).toCharArray();
            int offset = 0;
            do {
                int mask;
                switch (offset % 7) {
                    case 0:
                        mask = 0x6C;
                        break;
                    case 1:
                        mask = 0x0A;
                        break;
                    case 2:
                        mask = 0x4D;
                        break;
                    case 3:
                        mask = 0x17;
                        break;
                    case 4:
                        mask = 0x1C;
                        break;
                    case 5:
                        mask = 0x29;
                        break;
                    default:
                        mask = 0x51;
                        break;
                }
                // The key for each char is k XOR a position mask that repeats every seven chars.
                // For example, in the first block offset 0 gives 72 ^ 0x6C = 0x24.
                buffer[offset] = (char) (buffer[offset] ^ (k ^ mask));
                offset++;
            } while (offset < buffer.length);
            s[iStr++] = new String(buffer).intern();
            // The length of the next string is the char that follows the current one.
            if ((index += count) < len) {
                count = data.charAt(index);
            } else if (!secondBlock) {
                data = "";
                len = data.length();
                count = 40;
                index = -1;
                k = 18;
                secondBlock = true;
            } else {
                break;
            }
        }
        lookupNames = s;
        // ITEM_TAG names the final tag that serialize writes.
        ITEM_TAG = lookupNames[4];
    }

}
