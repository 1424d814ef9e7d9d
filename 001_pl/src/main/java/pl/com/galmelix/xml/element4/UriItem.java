package pl.com.galmelix.xml.element4;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.signature.DigestMethod;
import pl.com.galmelix.xml.signature.SignableElement;
import pl.com.galmelix.xml.signature.XmlElementSealer;

public class UriItem extends SignableElement {

    private static final String[] LABELS;
    public static final String NAMESPACE;

    static {
        String[] labels = new String[6];
        int count = unpack("", '\n', 97, labels, 0);
        unpack("", '\u000b', 24, labels, count);
        LABELS = labels;
        NAMESPACE = LABELS[0];
    }

    public UriItem() {
    }

    @Override
    public byte[] serialize(String prefix, String indent, String encoding) {
        return serialize(prefix, LABELS[1], indent, encoding);
    }

    public static UriItem parse(Node node, int level) throws XmlEngineException, DOMException, URISyntaxException {
        UriItem result = new UriItem();
        result.setNode(node);
        result.setIndex(level);
        NodeBase registry[] = RegistryElement.getRegistry();
        NamedNodeMap attributes = node.getAttributes();
        Node node1 = attributes.getNamedItem(LABELS[3]);
        // without a registry the children are read from the attribute node itself
        if (registry != null) {
            if (node1 != null) {
                result.setUri(new URI(attributes.getNamedItem(LABELS[2]).getNodeValue()));
            }
            node1 = node;
        }
        NodeList nodelist = node1.getChildNodes();
        for (int i = 0; ; i++) {
            if (registry != null && i >= nodelist.getLength()) {
                return result;
            }
            String name = nodelist.item(i).getLocalName();
            if (name == null && registry != null) {
                continue;
            }
            boolean matches = name.equals(LABELS[5]);
            if (registry != null) {
                if (matches) {
                    result.setKeyInfo(DigestMethod.parse(nodelist.item(i)));
                }
                matches = nodelist.item(i).getLocalName().equals(LABELS[4]);
            }
            if (matches) {
                result.setProperties(XmlElementSealer.parseElement(nodelist.item(i)));
            }
        }
    }

    private static XmlEngineException passThrough(XmlEngineException xmlengineexception) {
        return xmlengineexception;
    }

    // Splits the encoded table into segments (each one after the first is prefixed by its length) and decodes them.
    private static int unpack(String encoded, char firstLength, int key, String[] labels, int count) {
        int length = encoded.length();
        char segmentLength = firstLength;
        int pos = -1;
        do {
            pos++;
            labels[count++] = decode(encoded.substring(pos, pos + segmentLength).toCharArray(), key);
            pos += segmentLength;
            if (pos < length) {
                segmentLength = encoded.charAt(pos);
            }
        } while (pos < length);
        return count;
    }

    private static String decode(char[] chars, int key) {
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 79;
                    break;
                case 1:
                    mask = 73;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 95;
                    break;
                case 4:
                    mask = 9;
                    break;
                case 5:
                    mask = 124;
                    break;
                default:
                    mask = 74;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

}
