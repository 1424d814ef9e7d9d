package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList extends ElementList<ListElement> {
    /** Nazwa elementu XML */
    public static final String tagName;
    private static final String strings[];

    static {
        // The string table is stored XOR-encoded in length-prefixed segments, split over two blocks with their own keys
        String decoded[] = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = '\u0003';
        int key = 126;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char chars[] = encoded.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 36;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 27;
                    break;
                case 3:
                    mask = 16;
                    break;
                case 4:
                    mask = 38;
                    break;
                case 5:
                    mask = 35;
                    break;
                default:
                    mask = 18;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < encodedLength) {
                segmentLength = encoded.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = '*';
            key = 110;
            pos = -1;
            lastBlock = true;
        }
        strings = decoded;
        tagName = strings[3];
    }

    public byte[] serialize(String targetNamespacePrefix, String targetNamespace, String schemaLocation) {
        XmlWriter xmlWriter;
        xmlWriter = new XmlWriter(targetNamespace, schemaLocation);
        xmlWriter.startElement(targetNamespacePrefix + strings[1], attributes);
        for (int i = 0; i < elements.size(); i++) {
            xmlWriter.write(elements.get(i).serialize(targetNamespacePrefix, targetNamespace + "", schemaLocation));
        }

        xmlWriter.writeOpenTag(targetNamespacePrefix + strings[3]);
        return xmlWriter.getOutput();
    }

    public static ItemList parse(Node xmlNode, int minOccurs) throws XmlException {
        ItemList list = new ItemList();
        list.setNode(xmlNode);
        list.setMinOccurs(minOccurs);
        NodeList children = xmlNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getLocalName() != null && children.item(i).getLocalName().equals(strings[0])) {
                ListElement listElement = ListElement.parse(children.item(i), minOccurs);
                list.elements.add(listElement);
            }
        }

        if (children.getLength() == 0) {
            throw new XmlException(strings[2]);
        } else {
            return list;
        }
    }

    public ItemList() {
        super(new ListElement());
    }
}
