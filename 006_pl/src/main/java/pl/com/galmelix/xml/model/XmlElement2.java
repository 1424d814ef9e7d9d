/*
 * Builds an XmlElement2 from a DOM node by reading one attribute as its label and passing each
 * recognised child element to a matching decoder, whose result goes into one of six setters. The
 * attribute and element names it compares against come from the static string table, which is
 * filled once when the class initialises. encodeBytes hands the element to the inherited serialize
 * method with a fixed name from the same table.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;

public class XmlElement2 extends BaseElement2 {

    /**
     * Final, and set only at the end of the static block, so it is read from the decoded table
     * rather than written as a literal.
     */
    public static final String ROOT_NAME;
    /**
     * Indexes 0 to 10 are filled by the static block and then only read; parseNode and encodeBytes
     * refer to entries by position.
     */
    private static final String[] strings;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[11];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '/';
        int pos = -1;
        outer:
        while (true) {
            int xorKey = 47;
            // Each chunk is taken starting after the current position, and the character that
            // follows the chunk gives the length of the next one.
            String chunk = encoded.substring(++pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int i = 0;
                do {
                    int key;
                    // The per-character key repeats every seven positions and is XORed with the
                    // stage's xorKey, so one character decodes differently at different offsets.
                    switch (i % 7) {
                        case 0:
                            key = 3;
                            break;
                        case 1:
                            key = 96;
                            break;
                        case 2:
                            key = 8;
                            break;
                        case 3:
                            key = 46;
                            break;
                        case 4:
                            key = 89;
                            break;
                        case 5:
                            key = 71;
                            break;
                        default:
                            key = 102;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (xorKey ^ key));
                    i++;
                } while (i < chars.length);
                String value = new String(chars).intern();
                // The default branch handles the first encoded text; when it runs out, the code
                // switches to the second text with xorKey 96, and case 0 ends the whole loop at
                // that text's end.
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = encoded.length();
                        chunkLength = '\u0012';
                        pos = -1;
                        break;
                }
                xorKey = 96;
                chunk = encoded.substring(++pos, pos + chunkLength);
                stage = 0;
            }
        }
        strings = decoded;
        ROOT_NAME = strings[9];
    }

    public XmlElement2() {
        super();
    }

    public byte[] encodeBytes(String key, String encoding) {
        return serialize(strings[7], key, encoding);
    }

    /**
     * Child nodes with a null local name are skipped, as are elements whose names match no entry.
     * A repeated name calls its setter again.
     */
    public static XmlElement2 parseNode(Node rootNode) throws XmlException {
        XmlElement2 element = new XmlElement2();
        element.setNode(rootNode);

        NamedNodeMap rootAttrs = rootNode.getAttributes();
        // The attribute checked here is not the one read on the next line.
        Node checkedAttr = rootAttrs.getNamedItem(strings[2]);
        if (checkedAttr != null) {
            element.setLabel(rootAttrs.getNamedItem(strings[4]).getNodeValue());
        }

        NodeList childNodes = rootNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            String ns = childNodes.item(i).getLocalName();
            if (ns != null) {
                if (ns.equals(strings[3])) {
                    element.setHeader(Subject.decode(childNodes.item(i)));
                } else if (childNodes.item(i).getLocalName().equals(strings[8])) {
                    element.setDetail(XmlGroup.parse(childNodes.item(i)));
                } else if (childNodes.item(i).getLocalName().equals(strings[10])) {
                    element.setExtra(Image2.parse(childNodes.item(i)));
                } else if (childNodes.item(i).getLocalName().equals(strings[5])) {
                    element.setFooter(ValidFrom.decode(childNodes.item(i)));
                } else if (childNodes.item(i).getLocalName().equals(strings[6])) {
                    element.setNotes(ValidTo.decode(childNodes.item(i)));
                } else if (childNodes.item(i).getLocalName().equals(strings[1])) {
                    element.setRules(BinaryData.fromNode(childNodes.item(i)));
                }
            }
        }

        // This check runs after the loop, so a node with no children at all is rejected. Text-only
        // children still count and pass.
        if (childNodes.getLength() == 0) throw new XmlException(strings[0]);

        return element;
    }

}
