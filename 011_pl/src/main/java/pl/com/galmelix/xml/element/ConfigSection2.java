package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class ConfigSection2 extends Envelope4 {

    public static final String root;
    private static final String[] strings3;

    // decodes the packed string table
    static {
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 7;
        int pos = -1;
        int salt = 28;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 38;
                        break;
                    case 3:
                        mask = 87;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = 9;
            pos = -1;
            salt = 62;
            lastBlock = true;
        }
        strings3 = decoded;
        root = strings3[1];
    }

    public byte[] toBytes(String namespace, String schema) {
        return serialize(strings3[7], namespace, schema);
    }

    public static ConfigSection2 parse(Node root) throws XmlException {
        final ConfigSection2 section = new ConfigSection2();
        section.setNode(root);
        final NamedNodeMap attrs = root.getAttributes();
        final boolean enabled = Config.isEnabled();
        final Node labelAttr = attrs.getNamedItem(strings3[2]);
        final Node parent;
        if (enabled) {
            if (labelAttr != null) {
                section.setLabel(attrs.getNamedItem(strings3[10]).getNodeValue());
            }
            parent = root;
        } else {
            // without the flag the attribute node itself is inspected
            parent = labelAttr;
        }
        final NodeList childNodes = parent.getChildNodes();
        if (enabled) {
            for (int i = 0; i < childNodes.getLength(); i++) {
                final Node child = childNodes.item(i);
                final String localName = child.getLocalName();
                if (localName == null) {
                    continue;
                }
                if (localName.equals(strings3[3])) {
                    section.setCredentials(Credentials.parse(child));
                } else if (localName.equals(strings3[5])) {
                    section.setSession(BodyBlock.parse(child));
                } else if (localName.equals(strings3[4])) {
                    section.setToken(Body.parse(child));
                } else if (localName.equals(strings3[9])) {
                    section.setNameResource(NameResource.fromNode(child));
                } else if (localName.equals(strings3[0])) {
                    section.setValueResource(ValueResource.fromNode(child));
                } else if (localName.equals(strings3[6])) {
                    section.setHeader(EncodedDataElement.fromNode(child));
                }
            }
        }
        try {
            if (childNodes.getLength() == 0) {
                throw new XmlException(strings3[8]);
            }
            return section;
        } catch (XmlException ex) {
            throw wrap(ex);
        }
    }

    private static XmlException wrap(XmlException xe){ return xe; }
}
