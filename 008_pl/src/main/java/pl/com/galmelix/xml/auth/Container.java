package pl.com.galmelix.xml.auth;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.DigestValue;
import pl.com.galmelix.xml.element.Group;
import pl.com.galmelix.xml.document.CanonicalizationMethod;

/**
 * Kontener na komunikaty
 */
public class Container extends AbstractNode {
    public static final String tagName;
    private static final String[] lookupStrings;

    static {
        String[] strings = new String[9];
        int count = 0;
        String encoded = "";
        int len = encoded.length();
        char chunkLength = '\f';
        int off = -1;
    outer:
        while (true) {
            int key = 65;
            off++;
            String chunk = encoded.substring(off, off + chunkLength);
            int stage = -1;
            while (true) {
                char[] ch = chunk.toCharArray();
                int p = 0;
                // each character is XOR-ed with the stage key and a 7-entry table
                do {
                    int mask;
                    switch (p % 7) {
                        case 0:
                            mask = 116;
                            break;
                        case 1:
                            mask = 30;
                            break;
                        case 2:
                            mask = 31;
                            break;
                        case 3:
                            mask = 111;
                            break;
                        case 4:
                            mask = 54;
                            break;
                        case 5:
                            mask = 41;
                            break;
                        default:
                            mask = 14;
                            break;
                    }
                    ch[p] = (char) (ch[p] ^ (key ^ mask));
                    p++;
                } while (p < ch.length);
                String value = new String(ch).intern();
                strings[count++] = value;
                off += chunkLength;
                if (stage == 0) {
                    if (off < len) {
                        chunkLength = encoded.charAt(off);
                    } else {
                        lookupStrings = strings;
                        tagName = lookupStrings[5];
                        break outer;
                    }
                } else {
                    if (off < len) {
                        chunkLength = encoded.charAt(off);
                        continue outer;
                    }
                    encoded = "";
                    len = encoded.length();
                    chunkLength = '\u0002';
                    off = -1;
                }
                key = 87;
                off++;
                chunk = encoded.substring(off, off + chunkLength);
                stage = 0;
            }
        }
    }

    /**
     * Serializuj kontener na komunikaty
     */
    public byte[] encode(String defaultPrefix, String defaultUri, String prefix) {
        return serializeElement(defaultPrefix, lookupStrings[6], defaultUri, prefix);
    }

    /**
     * Inicjalizacja przy dekodowaniu
     *
     * @throws XmlException gdy wezel nie ma elementow podrzednych
     */
    public static Container fromNode(Node node, int index) throws Exception {
        XmlBase[] v = AbstractNode.getChildren();
        Container c = new Container();
        c.setNode(node);
        c.setIndex(index);
        NamedNodeMap attributes = node.getAttributes();
        Node rootNode = attributes.getNamedItem(lookupStrings[2]);
        try {
            if (v != null) {
                if (rootNode != null) {
                    c.setName(attributes.getNamedItem(lookupStrings[7]).getNodeValue());
                }
                rootNode = node;
            }
            NodeList children = rootNode.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (v == null) {
                    break;
                }
                if (children.item(i).getLocalName() == null) {
                    continue;
                }
                String name = children.item(i).getLocalName();
                if (name.equals(lookupStrings[8])) {
                    c.setHeader(Credentials.fromNode(children.item(i), index));
                } else if (name.equals(lookupStrings[4])) {
                    c.setBody(CanonicalizationMethod.parse(children.item(i)));
                } else if (name.equals(lookupStrings[0])) {
                    c.setFooter(Group.parse(children.item(i)));
                } else if (name.equals(lookupStrings[3])) {
                    c.setElement(DigestValue.parse(children.item(i)));
                }
            }
            if (children.getLength() == 0) {
                throw new XmlException(lookupStrings[1]);
            }
            return c;
        } catch (XmlException e) {
            throw e;
        }
    }
}
