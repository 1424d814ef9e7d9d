package pl.com.galmelix.xml.group;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model.Container2;
import pl.com.galmelix.xml.model.PairNode;
import pl.com.galmelix.xml.model.StringElement;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.SignatureAlgorithm;

public class Document2 extends Container2 {
    public static final String rootName;
    private static final String[] strings;

    // decodes the string table from its length-prefixed encoded blocks
    static {
        String[] arrstring = new String[10];
        int n = 0;
        String string = "";
        int n2 = "".length();
        char c2 = '\u0012';
        int n3 = -1;
        int blockKey = 73;
        boolean lastBlock = false;
        while (true) {
            n3++;
            char[] arrc = string.substring(n3, n3 + c2).toCharArray();
            int n4 = 0;
            do {
                int mask;
                switch (n4 % 7) {
                    case 0:
                        mask = 105;
                        break;
                    case 1:
                        mask = 73;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 123;
                        break;
                    case 5:
                        mask = 42;
                        break;
                    default:
                        mask = 8;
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
            c2 = '\u000f';
            n3 = -1;
            blockKey = 51;
            lastBlock = true;
        }
        strings = arrstring;
        rootName = Document2.strings[0];
    }

    public byte[] digest(String string, String string2) {
        return this.serialize(Document2.strings[3], string, string2);
    }

    public static Document2 parse(Node node) throws XmlException {
        int mode = XmlReaderBase.flagInverse();
        Document2 document2 = new Document2();
        document2.setNode(node);
        NodeList nodeList = node.getChildNodes();
        for (int n5 = 0; n5 < nodeList.getLength(); n5++) {
            // a non-zero mode skips the child elements
            if (mode != 0) {
                break;
            }
            Node child = nodeList.item(n5);
            String localName = child.getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(strings[1])) {
                document2.setTitle(Result.decode(child));
            } else if (localName.equals(strings[6])) {
                document2.setFooter(PairNode.fromNode(child));
            } else if (localName.equals(strings[8])) {
                document2.setSheets(StringElement.fromNode(child));
            } else if (localName.equals(strings[9])) {
                document2.setMeta(SignatureAlgorithm.decode(child));
            } else if (localName.equals(strings[7])) {
                document2.setStyles(pl.com.galmelix.xml.model.XmlElement2.parseNode(child));
            } else if (localName.equals(strings[4])) {
                document2.setBody(pl.com.galmelix.xml.model.ElementNode.parse(child));
            } else if (localName.equals(strings[2])) {
                document2.setNotes(Group.fromNode(child));
            }
        }
        if (nodeList.getLength() == 0) {
            throw new XmlException(strings[5]);
        }
        return document2;
    }
}
