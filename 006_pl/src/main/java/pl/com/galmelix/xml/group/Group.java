package pl.com.galmelix.xml.group;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model.BaseElement2;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.Image2;
import pl.com.galmelix.xml.model.XmlGroup;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;

public class Group extends BaseElement2 {
    public static final String label2;
    private static final String[] strings;

    public byte[] encode(String key, String password) {
        return serialize(strings[2], key, password);
    }

    public static Group fromNode(Node node) throws XmlException {
        int rulesSection = XmlReaderBase.getFlag();
        Group group = new Group();
        group.setNode(node);
        NamedNodeMap map = node.getAttributes();
        Node typeAttr = map.getNamedItem(strings[1]);
        // with a zero flag the children of the attribute node are read instead
        Node parent = typeAttr;
        if (rulesSection != 0) {
            if (typeAttr != null) {
                group.setLabel(map.getNamedItem(strings[6]).getNodeValue());
            }
            parent = node;
        }
        NodeList children = parent.getChildNodes();
        if (rulesSection != 0) {
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i).getLocalName() != null) {
                    if (children.item(i).getLocalName().equals(strings[8])) {
                        group.setHeader(Subject.decode(children.item(i)));
                    } else if (children.item(i).getLocalName().equals(strings[7])) {
                        group.setDetail(XmlGroup.fromNode(children.item(i)));
                    } else if (children.item(i).getLocalName().equals(strings[10])) {
                        group.setExtra(Image2.fromNode(children.item(i)));
                    } else if (children.item(i).getLocalName().equals(strings[9])) {
                        group.setFooter(ValidFrom.decode(children.item(i)));
                    } else if (children.item(i).getLocalName().equals(strings[0])) {
                        group.setNotes(ValidTo.decode(children.item(i)));
                    } else if (children.item(i).getLocalName().equals(strings[4])) {
                        group.setRules(BinaryData.fromNode(children.item(i)));
                    }
                }
            }
        }
        if (children.getLength() == 0) {
            throw new XmlException(strings[3]);
        }
        return group;
    }

    // decodes the string table
    static {
        String[] decoded = new String[11];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0007';
        int pos = -1;
        decode:
        while (true) {
            int key = 91;
            pos++;
            String part = data.substring(pos, pos + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 84;
                            break;
                        case 1:
                            mask = 60;
                            break;
                        case 2:
                            mask = 84;
                            break;
                        case 3:
                            mask = 106;
                            break;
                        case 4:
                            mask = 58;
                            break;
                        case 5:
                            mask = 24;
                            break;
                        default:
                            mask = 37;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                decoded[count++] = value;
                pos += partLength;
                if (mode == 0) {
                    if (pos < dataLength) {
                        partLength = data.charAt(pos);
                    } else {
                        strings = decoded;
                        label2 = Group.strings[5];
                        break decode;
                    }
                } else {
                    if (pos < dataLength) {
                        partLength = data.charAt(pos);
                        continue decode;
                    }
                    data = "";
                    dataLength = "".length();
                    partLength = '\t';
                    pos = -1;
                }
                key = 37;
                pos++;
                part = data.substring(pos, pos + partLength);
                mode = 0;
            }
        }
    }
}
