package pl.com.galmelix.xml.tasks.embedded;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.AbstractCertificateType;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;

public class Certificate2 extends AbstractCertificateType {
    public static final String namespace;

    private static final String[] names;
    // Decodes the XOR-encoded string table, read from two length-prefixed blocks
    static {
        String[] table = new String[11];
        int index = 0;
        String rawData = "";
        int rawLength = rawData.length();
        char partLength = '\u0007';
        int pos = -1;
        int key = 104;
        boolean secondBlock = false;
        while (true) {
            pos++;
            String part = rawData.substring(pos, pos + partLength);
            char[] chars = part.toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                case 0:
                    mask = 120;
                    break;
                case 1:
                    mask = 124;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 97;
                    break;
                case 4:
                    mask = 111;
                    break;
                case 5:
                    mask = 15;
                    break;
                default:
                    mask = 85;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            table[index++] = new String(chars).intern();
            pos += partLength;
            if (pos < rawLength) {
                partLength = rawData.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            rawData = "";
            rawLength = rawData.length();
            partLength = '\u000f';
            pos = -1;
            key = 41;
            secondBlock = true;
        }
        names = table;
        namespace = names[6];
    }

    public byte[] encodeWith(String prefix, String namespace) {
        return encodeXML(names[8], prefix, namespace);
    }

    public static Certificate2 decodeCertificate(Node root) throws XmlException {
        Certificate2 certificate = new Certificate2();
        certificate.setNode(root);
        String[] nodeCache = TaskBase.getCache();
        NamedNodeMap attributes = root.getAttributes();
        Node attr = attributes.getNamedItem(names[9]);
        Node parent;
        if (nodeCache != null) {
            parent = attr;
        } else {
            if (attr != null) {
                certificate.setCertificateType(attributes.getNamedItem(names[10]).getNodeValue());
            }
            parent = root;
        }
        NodeList nl = parent.getChildNodes();
        int i = 0;
        String ln;
        while (i < nl.getLength()) {
            if (nodeCache != null) {
                break;
            }
            ln = nl.item(i).getLocalName();
            if (ln != null) {
                ln = nl.item(i).getLocalName();
                if (ln.equals(names[0])) {
                    certificate.setSubject(Subject.decode(nl.item(i)));
                } else if (nl.item(i).getLocalName().equals(names[3])) {
                    certificate.setIssuer(Issuer.decode(nl.item(i)));
                } else if (nl.item(i).getLocalName().equals(names[4])) {
                    certificate.setSerial(Serial.decode(nl.item(i)));
                } else if (nl.item(i).getLocalName().equals(names[7])) {
                    certificate.setValidFrom(ValidFrom.decode(nl.item(i)));
                } else if (nl.item(i).getLocalName().equals(names[5])) {
                    certificate.setValidTo(ValidTo.decode(nl.item(i)));
                } else if (nl.item(i).getLocalName().equals(names[2])) {
                    certificate.setBase64Binary(Base64Binary.decode(nl.item(i)));
                }
            }
            i++;
        }
        if (nl.getLength() == 0)
            throw new XmlException(names[1]);
        return certificate;
    }
}
