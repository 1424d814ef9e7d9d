/*
 * Builds a section node from a DOM element by matching the local name of each direct child against
 * decoded names and handing link, attachment and picture children to their own parsers with the
 * caller's index. The static initialiser fills strings before any lookup, and tag is the decoded
 * entry at index 2, while toBytes writes the node under the entry at index 1.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class XmlSectionNode extends BaseXmlNode {

    /**
     * the tag of this element
     */
    public static final String tag;
    private static final String[] strings;

    // the element names and messages are stored encoded in two packed blocks,
    // every part after the first one is prefixed by its length
    static {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int salt = 1;
        int partLength = '\u0015';
        boolean secondBlock = false;
        // pos starts one before the data because each pass increments it first, which also skips
        // the length prefix that follows each part; after a 21-character first part, pos rests on
        // its prefix at 21.
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + partLength), salt);
            pos += partLength;
            if (pos < data.length()) {
                partLength = data.charAt(pos);
                continue;
            }
            // The second block is read with salt 47 and a first length of 12, and the loop ends
            // when that block is exhausted.
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "";
            salt = 47;
            partLength = '\f';
            pos = -1;
        }
        strings = decoded;
        tag = strings[2];
    }

    private static String decode(String part, int salt) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 70;
                    break;
                case 4:
                    key = 42;
                    break;
                case 5:
                    key = 54;
                    break;
                default:
                    key = 113;
                    break;
            }
            // Each character is XORed with salt ^ key, and the key repeats every seven characters,
            // so with salt 47 at index 2 the key is 88 and the mask is 119.
            chars[index] = (char) (chars[index] ^ (salt ^ key));
            index++;
        } while (index < chars.length);
        // Interning makes equal decoded names share one instance.
        return new String(chars).intern();
    }

    @Override
    public byte[] toBytes(String innerPadding, String firstPadding, String padding) {
        return elementBytes(innerPadding, strings[1], firstPadding, padding);
    }

    /**
     * Returns a section node parsed from the input node
     *
     * @param n  input Node
     * @param nr the index passed to the node and its children
     * @return the parsed node
     */
    public static XmlSectionNode parse(Node n, int nr) throws XmlException {
        XmlSectionNode g = new XmlSectionNode();
        Guard.flags();
        g.setNode(n);
        g.setIndex(nr);
        NodeList d = n.getChildNodes();

        ArrayList<LinkElement> links = null;
        for (int i = 0; i < d.getLength(); i++) {

            // Only nodes with a local name, in practice elements and attributes, reach the name
            // checks below; any unmatched element is ignored.
            if (d.item(i).getLocalName() == null) continue;

            if (d.item(i).getLocalName().equals(strings[3])) {
                LinkElement l = LinkElement.parse(d.item(i), nr);
                if (links == null) links = new ArrayList<LinkElement>();
                links.add(l);
            } else

            if (d.item(i).getLocalName().equals(strings[0])) {
                Attachment a = Attachment.parse(d.item(i), nr);
                g.addAttachment(a);
            } else

            if (d.item(i).getLocalName().equals(strings[4])) {
                Picture p = Picture.parse(d.item(i), nr);
                // setPicture is called once for each picture child, in document order.
                g.setPicture(p);
            }

        }

        if (links != null) {
            g.setLinks(links);
        }

        // The emptiness test counts every child node, so whitespace-only content does not trigger
        // the exception; any XmlException thrown by a child parser propagates before this point.
        if (d.getLength() == 0) throw new XmlException(strings[5]);

        return g;
    }
}
