/*
 * Wraps a single Item in an XML element. serialize writes a prefixed start marker, the Item's
 * bytes and a final tag named by SECTION_TAG. parse picks the Item out of a DOM node's children by
 * local name. Names come from lookupNames, set by the static initializer.
 */
package pl.com.galmelix.xml.signing2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends XmlNodeBase {

    private Item item = null;

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public byte[] serialize(String space, String indent) {
        XmlWriter xmlWriter = new XmlWriter(space, indent);
        xmlWriter.writePrefixed(Base.getPrefix() + lookupNames[0], valid);
        // item must be set, because a null item throws NullPointerException. space + "" equals
        // space, so the nested Item is not indented any deeper by this call.
        xmlWriter.writeRawBytes(this.item.serialize(space + "", indent));
        xmlWriter.writeOpenTag(Base.getPrefix() + SECTION_TAG);
        return xmlWriter.getOutput();
    }

    public static final String SECTION_TAG;

    private static final String[] lookupNames;

    private static XmlException wrap(XmlException e) {
        return e;
    }

    /**
     * Outside production mode, each child whose local name equals lookupNames[2] is parsed with
     * Item.parse, and with several such children the last one wins. An XmlException from
     * Item.parse propagates unchanged.
     */
    public static Section parse(Node node) throws XmlException {
        boolean b1 = SignatureBase.isProduction();
        Section section = new Section();
        section.setNode(node);
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            // Production mode skips the children entirely, leaving item null.
            if (b1)
                break;
            if (nodeList.item(i).getLocalName() != null) {
                if (nodeList.item(i).getLocalName().equals(lookupNames[2])) {
                    section.setItem(Item.parse(nodeList.item(i)));
                }
            }
        }
        // Any child node, whitespace text included, avoids this error. Only an element with no
        // children at all raises XmlException with message lookupNames[3].
        if (nodeList.getLength() == 0)
            throw new XmlException(lookupNames[3]);
        return section;
    }

    // decodes the lookup strings from two length-prefixed blocks
    static {
        // Sized for four strings, so the two blocks must supply exactly four.
        String[] s = new String[4];
        int iStr = 0;
        String data = "";
        int len = data.length();
        char count = 8;
        int index = -1;
        int k = 30;
        boolean secondBlock = false;
        while (true) {
            index++;
            char[] buffer = data.substring(index, index + count).toCharArray();
            int offset = 0;
            do {
                int mask;
                switch (offset % 7) {
                    case 0:
                        mask = 0x13;
                        break;
                    case 1:
                        mask = 0x63;
                        break;
                    case 2:
                        mask = 0x64;
                        break;
                    case 3:
                        mask = 0x39;
                        break;
                    case 4:
                        mask = 0x6B;
                        break;
                    case 5:
                        mask = 0x29;
                        break;
                    default:
                        mask = 0x06;
                        break;
                }
                // Each char is XORed with k and a mask that repeats every seven positions. For
                // example, in the first block offset 0 gives 30 ^ 0x13 = 0x0D.
                buffer[offset] = (char) (buffer[offset] ^ (k ^ mask));
                offset++;
            } while (offset < buffer.length);
            s[iStr++] = new String(buffer).intern();
            // The next string's length is read from the char right after the current string.
            if ((index += count) < len) {
                count = data.charAt(index);
            } else if (!secondBlock) {
                data = "";
                len = data.length();
                count = 11;
                index = -1;
                k = 88;
                secondBlock = true;
            } else {
                break;
            }
        }
        lookupNames = s;
        // SECTION_TAG, the final tag's name, is entry 1. Entry 0 names the start marker, and entry
        // 2 names the Item child.
        SECTION_TAG = lookupNames[1];
    }

}
