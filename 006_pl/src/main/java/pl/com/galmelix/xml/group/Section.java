package pl.com.galmelix.xml.group;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.model.AbstractEnvelope;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.FileLocation;

public class Section extends AbstractEnvelope {
    public static String name;
    private static final String[] strings;

    // decodes the string table from its length-prefixed encoded blocks
    static {
        String[] arrstring = new String[5];
        int n = 0;
        String string = "";
        int n2 = "".length();
        char c2 = '\f';
        int n3 = -1;
        int blockKey = 57;
        boolean lastBlock = false;
        while (true) {
            n3++;
            char[] arrc = string.substring(n3, n3 + c2).toCharArray();
            int n4 = 0;
            do {
                int mask;
                switch (n4 % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 58;
                        break;
                    case 5:
                        mask = 59;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                arrc[n4] = (char) (arrc[n4] ^ (blockKey ^ mask));
                n4++;
            } while (n4 < arrc.length);
            arrstring[n++] = new String(arrc).intern();
            if ((n3 += c2) < n2) {
                c2 = string.charAt(n3);
                continue;
            }
            if (lastBlock) {
                break;
            }
            string = "";
            n2 = "".length();
            c2 = '\u0005';
            n3 = -1;
            blockKey = 99;
            lastBlock = true;
        }
        strings = arrstring;
        name = Section.strings[1];
    }

    public byte[] digest(String string, String string2) {
        return this.build(name, string, string2);
    }

    public static Section parse(Node node) throws Exception {
        Section section = new Section();
        int n2 = XmlReaderBase.getFlag();
        section.setNode(node);
        NodeList nodeList = node.getChildNodes();
        for (int n3 = 0; n3 < nodeList.getLength(); n3++) {
            // a zero flag skips the child elements
            if (n2 == 0) {
                break;
            }
            String localName = nodeList.item(n3).getLocalName();
            if (localName == null) {
                continue;
            }
            // reading stops at the first recognised child
            if (localName.equals(strings[4])) {
                section.setSigner(FileLocation.fromNode(nodeList.item(n3)));
                break;
            }
            if (localName.equals(strings[0])) {
                section.setEncrypter(BinaryData.fromNode(nodeList.item(n3)));
                break;
            }
        }
        if (nodeList.getLength() == 0) {
            throw new Exception(strings[2] + name + strings[3]);
        }
        return section;
    }
}
