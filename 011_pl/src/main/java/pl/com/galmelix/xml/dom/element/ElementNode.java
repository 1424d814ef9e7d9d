/*
 * Builds an ElementNode from a DOM element and turns it back into bytes. Parsing stores the source
 * node and index, may read a label attribute, then hands each recognised child element, matched by
 * local name, to the parser of AttributeNode, CanonicalizationMethod, Picture or Attachment and
 * stores the result on the node. Whether the label and children are read depends on whether
 * AbstractElement.getFlags() returns null. The lookup names come from the strings5 table that the
 * static initializer fills.
 */
package pl.com.galmelix.xml.dom.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element2.Attachment;
import pl.com.galmelix.xml.element2.Picture;
import pl.com.galmelix.xml.element3.CanonicalizationMethod;

/**
 * Implementation of element node (based on AbstractElement)
 *
 */
public class ElementNode extends AbstractElement {

    public static final String TAG_NAME;

    /**
     * Passes strings5[1] as the extra tag argument to the inherited four-argument serialize.
     */
    public byte[] serialize(String format, String version, String label) {
        return serialize(format, strings5[1], version, label);
    }

    public static ElementNode parseElement(Node node, int version) throws XmlException {

        ElementNode encrNode = new ElementNode();
        encrNode.setNode(node);
        int[] flags = AbstractElement.getFlags();

        encrNode.setIndex(version);

        // The container starts as the attribute named by strings5[8] and is used as it stands when
        // flags are non-null.
        NamedNodeMap attributes = node.getAttributes();
        Node v2key = attributes.getNamedItem(strings5[8]);
        Node container = v2key;

        // With null flags, the label is taken from the strings5[2] attribute only when the
        // strings5[8] attribute exists, and children are read from the element itself.
        if (flags == null) {
            if (v2key != null) {
                encrNode.setLabel(attributes.getNamedItem(strings5[2]).getNodeValue());
            }
            container = node;
        }

        NodeList childNodes = container.getChildNodes();
        if (flags == null) {
            for (int i = 0; i < childNodes.getLength(); ++i) {
                String elmName = childNodes.item(i).getLocalName();
                // getLocalName returns null for text and comment nodes, so they are skipped before
                // any name comparison.
                if (elmName == null) {
                    continue;
                }

                // The branches are tested in order and only the first match runs; a child with an
                // unknown name is ignored. Repeated children of one name each call the setter in
                // document order.
                if (childNodes.item(i).getLocalName().equals(strings5[5])) {
                    AttributeNode aParsed = AttributeNode.parseAttribute(childNodes.item(i), version);
                    encrNode.setContext(aParsed);
                } else if (childNodes.item(i).getLocalName().equals(strings5[0])) {
                    CanonicalizationMethod tag = CanonicalizationMethod.parse(childNodes.item(i));
                    encrNode.setHandler(tag);
                } else if (childNodes.item(i).getLocalName().equals(strings5[6])) {
                    Picture hdr = Picture.parse(childNodes.item(i), version);
                    encrNode.setContent(hdr);
                } else if (childNodes.item(i).getLocalName().equals(strings5[4])) {
                    encrNode.setAttachment(Attachment.parse(childNodes.item(i), version));
                }
            }
        }
        // This check runs after the loop and whatever the flags are. Whitespace text nodes count
        // toward the length, so only a container with no child nodes at all fails.
        if (childNodes.getLength() == 0) {
            throw new XmlException(strings5[7]);
        }
        return encrNode;
    }

    /**
     * Holds nine decoded entries, filled by both packed tables in turn.
     */
    private static final String[] strings5;

    // Each packed table is a sequence of length-prefixed chunks; the two tables use different keys.
    static {
        String[] tmpStrings = new String[9];
        // sidx carries on from the first table into the second.
        int sidx = 0;
        String string = "";
        int dlen = "".length();
        // Example: with length 22, doff goes from -1 to 0, the chunk is 0..22, doff becomes 22,
        // and the char at 22 gives the next length, which is read from offset 23.
        int chunkLength = '\u0016';
        int doff = -1;
        while (true) {
            doff++;
            tmpStrings[sidx++] = decodeChunk(string.substring(doff, doff + chunkLength), 34);
            doff += chunkLength;
            if (doff >= dlen) {
                break;
            }
            chunkLength = string.charAt(doff);
        }
        string = "";
        dlen = "".length();
        chunkLength = '/';
        doff = -1;
        while (true) {
            doff++;
            tmpStrings[sidx++] = decodeChunk(string.substring(doff, doff + chunkLength), 37);
            doff += chunkLength;
            if (doff >= dlen) {
                break;
            }
            chunkLength = string.charAt(doff);
        }
        strings5 = tmpStrings;

        TAG_NAME = strings5[3];
    }

    /**
     * Each char is XORed with the key combined with a value chosen by position modulo 7, so
     * position 9 uses the same value as position 2. The result is interned.
     */
    private static String decodeChunk(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
            int xor;
            switch (pos % 7) {
                case 0:
                    xor = 126;
                    break;
                case 1:
                    xor = 74;
                    break;
                case 2:
                    xor = 87;
                    break;
                case 3:
                    xor = 43;
                    break;
                case 4:
                    xor = 75;
                    break;
                case 5:
                    xor = 21;
                    break;
                default:
                    xor = 89;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ xor));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }
}
