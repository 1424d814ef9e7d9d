/*
 * Builds a block node from a DOM element by walking the element's direct children and passing each
 * recognised child to the LinkElement, Attachment or Picture parser with the same index. The names
 * used to recognise children come from the static initialiser, which must fill strings before
 * parse or toBytes runs.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class XmlBlockNode extends BaseXmlNode {

    public static final String tag;
    private static final String[] strings;

    // the element names and messages are stored encoded in two packed blocks,
    // every part after the first one is prefixed by its length
    static {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int salt = 68;
        int partLength = '\u0012';
        boolean secondBlock = false;
        // Starting at -1 lets the increment below reach the block's first character, and later the
        // same increment steps past each length prefix, so a part at 0..17 is followed by its
        // prefix at 18 and the next part starts at 19.
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + partLength), salt);
            pos += partLength;
            if (pos < data.length()) {
                partLength = data.charAt(pos);
                continue;
            }
            // Once the first block is used up, the loop restarts a single time on the second block
            // with its own salt and first length, then stops; decoded holds six parts in all.
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "";
            salt = 69;
            partLength = '\f';
            pos = -1;
        }
        strings = decoded;
        tag = strings[0];
    }

    private static String decode(String part, int salt) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 80;
                    break;
                case 4:
                    key = 33;
                    break;
                case 5:
                    key = 121;
                    break;
                default:
                    key = 78;
                    break;
            }
            // The key cycles over seven values and is combined with the salt, so with salt 68 at
            // index 8 the key is 64 and the character is XORed with 4.
            chars[index] = (char) (chars[index] ^ (salt ^ key));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @Override
    public byte[] toBytes(String innerPadding, String firstPadding, String padding) {
        // The node is written under the decoded name at index 2, which is a different entry from
        // tag.
        return elementBytes(innerPadding,strings[2],firstPadding,padding);
    }

    /**
     * Returns a block node parsed from the input node
     *
     * @param n  input Node
     * @param nr the index passed to the node and its children
     * @return the parsed node
     */
    public static XmlBlockNode parse(Node n, int nr) throws XmlException {
        XmlBlockNode b = new XmlBlockNode();
        Guard.flags();
        b.setNode(n);
        b.setIndex(nr);
        NodeList d = n.getChildNodes();
        ArrayList<LinkElement> links = null;
        for (int i = 0; i < d.getLength(); i++) {
            // Text and comment children have no local name and are skipped.
            if (d.item(i).getLocalName() == null) continue;

            if (d.item(i).getLocalName().equals(strings[4])) {
                LinkElement l = LinkElement.parse(d.item(i), nr);
                // The list is created on the first link only, so setLinks runs only when at least
                // one link child exists.
                if (links == null) links = new ArrayList<LinkElement>();
                links.add(l);
            } else
            if (d.item(i).getLocalName().equals(strings[1])) {
                Attachment a = Attachment.parse(d.item(i), nr);
                b.addAttachment(a);
            } else
            if (d.item(i).getLocalName().equals(strings[5])) {
                Picture p = Picture.parse(d.item(i), nr);
                b.setPicture(p);
            }

        }

        if (links != null) {
            b.setLinks(links);
        }
        // This check runs after the loop and rejects only a node with no children at all, so a
        // node holding nothing but whitespace text still passes.
        if (d.getLength() == 0) throw new XmlException(strings[3]);

        return b;
    }
}
