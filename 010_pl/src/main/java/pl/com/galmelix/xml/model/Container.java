/*
 * Wraps one DOM element as a Container. parse walks the element's direct children and hands each
 * recognised one to the LinkElement, CertDigest or Block parser, storing the results on a new
 * instance. encode hands the writing to the inherited encodeElement. The names both methods
 * compare and write are read by index from NAMES, which the static block fills once when the class
 * loads.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

public class Container extends BaseElement {

    public static final String LABEL;

    /**
     * Holds six decoded strings: indices 0, 2 and 3 are the child names parse recognises, 4 is the
     * message for a childless node, 5 is the name encode passes on, and 1 becomes LABEL.
     */
    private static final String[] NAMES;

    /*
     * Decodes the element and attribute names
     */
    static {
        String[] CHARS = new String[6];
        int len = 0;

        String value = "";
        int valueLength = "".length();
        char symbol = '\u0015';
        int index = -1;
        int key = 91;
        boolean lastPass = false;

        while (true) {
            index++;
            // Each chunk's length is the current symbol; the char right after a chunk holds the
            // next chunk's length and is skipped by the following index++.
            char[] message = value.substring(index, index + symbol).toCharArray();
            int i = 0;
            do {
                // Each char is XORed with key and one of seven masks chosen by its position modulo
                // 7, and the position restarts at zero for each chunk.
                message[i] = (char) (message[i] ^ (key ^ (i % 7 == 0 ? 19 : i % 7 == 1 ? 72 : i % 7 == 2 ? 61 : i % 7 == 3 ? 77 : i % 7 == 4 ? 58 : i % 7 == 5 ? 65 : 57)));
                i++;
            } while (i < message.length);
            CHARS[len++] = new String(message).intern();

            if ((index += symbol) < valueLength) {
                symbol = value.charAt(index);
                continue;
            }
            if (lastPass) {
                break;
            }
            // second encoded block
            lastPass = true;
            value = "";
            valueLength = "".length();
            symbol = '4';
            index = -1;
            key = 126;
        }

        NAMES = CHARS;
        LABEL = NAMES[1];
    }

    /**
     * Encode context instance to byte[]
     */
    public byte[] encode(String nsLabel, String nsUrn, String nsHeader) {
        // Passes the sixth decoded name, with the three namespace arguments unchanged, to the
        // inherited encodeElement, which produces the bytes.
        return encodeElement(nsLabel, NAMES[5], nsUrn, nsHeader);
    }

    /**
     * Parse a DOM node into an element wrapper
     */
    public static Container parse(Node node, int version) throws
            XmlException {

        XmlElement[] elements = Registry.getElements();
        Container e = new Container();
        e.setNode(node);
        e.setVersion(version);

        ArrayList<LinkElement> links = null;

        NodeList nodes = node.getChildNodes();
        // no child is read when the registry returns elements
        for (int i = 0; i < nodes.getLength() && elements == null; i++) {
            String name = nodes.item(i).getLocalName();

            if (name == null) {
                continue;
            }

            if (name.equals(NAMES[2])) {
                LinkElement le = LinkElement.parse(
                        nodes.item(i), version);

                // The list is created only for the first link child, so setLinkElements is never
                // called when there are no links.
                if (links == null) {
                    links = new ArrayList<LinkElement>();
                }
                links.add(le);
            } else if (nodes.item(i).getLocalName().equals(NAMES[0])) {
                CertDigest certificateElement = CertDigest.parse(
                        nodes.item(i), version);
                // A later certificate or block child overwrites an earlier one, so only the last
                // of each kind is kept.
                e.setCertDigest(certificateElement);
            } else if (nodes.item(i).getLocalName().equals(NAMES[3])) {
                Block contentElement = Block.parse(
                        nodes.item(i), version);
                e.setBlock(contentElement);
            }
        }
        if (links != null) {
            e.setLinkElements(links);
        }

        // This check runs after the loop, so a node with no children at all is rejected, while one
        // with only text children returns a Container with nothing set.
        if (nodes.getLength() == 0) {
            throw new XmlException(NAMES[4]);
        }

        return e;
    }
}
