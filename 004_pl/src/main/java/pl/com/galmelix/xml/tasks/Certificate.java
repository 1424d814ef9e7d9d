package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class Certificate extends AbstractCertificateType {

    private static final String[] strings;
    public static final String elementName;

    static {
        String[] ss = new String[12];
        int index_ = 0;
        String s = "";
        int length = s.length();
        char c = '\u0006';
        int i = -1;
        int base = 116;
        boolean secondPass = false;
        while (true) {
            i++;
            char[] cs = s.substring(i, i + c).toCharArray();
            int k = 0;
            // each character is XORed with the pass base and a key cycling over seven values
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 27;
                        break;
                    case 1:
                        key = 91;
                        break;
                    case 2:
                        key = 66;
                        break;
                    case 3:
                        key = 20;
                        break;
                    case 4:
                        key = 3;
                        break;
                    case 5:
                        key = 99;
                        break;
                    default:
                        key = 80;
                        break;
                }
                cs[k] = (char) (cs[k] ^ (base ^ key));
                k++;
            } while (k < cs.length);
            ss[index_++] = new String(cs).intern();
            if ((i += c) < length) {
                c = s.charAt(i);
            } else if (!secondPass) {
                // the remaining strings come from a second packed source
                s = "";
                length = "".length();
                c = '\u0007';
                i = -1;
                base = 50;
                secondPass = true;
            } else {
                break;
            }
        }
        strings = ss;
        elementName = strings[8];
    }

    public byte[] encodeXML(String name_space, String prefix) {
        return encodeXML(strings[4], name_space, prefix);
    }

    /**
     * Element decoder
     */
    public static Certificate decode(Node nNode) throws XmlException {
        Certificate certificate = new Certificate();
        certificate.setNode(nNode);
        NamedNodeMap map = nNode.getAttributes();
        boolean enabled = DataObject.isEnabled();
        Node certType = map.getNamedItem(strings[9]);
        if (enabled) {
            if (certType != null) {
                certificate.setCertificateType(map.getNamedItem(strings[5]).getNodeValue());
            }
            certType = nNode;
        }
        NodeList kids = certType.getChildNodes();
        if (enabled) {
            for (int i = 0; i < kids.getLength(); i++) {
                if (kids.item(i).getLocalName() != null) {
                    String childName = kids.item(i).getLocalName();
                    if (childName.equals(strings[10])) {
                        Subject subject = Subject.decode(kids.item(i));
                        certificate.setSubject(subject);
                    } else if (childName.equals(strings[0])) {
                        Issuer issuer = Issuer.decode(kids.item(i));
                        certificate.setIssuer(issuer);
                    } else if (childName.equals(strings[7])) {
                        Serial serial = Serial.decode(kids.item(i));
                        certificate.setSerial(serial);
                    } else if (childName.equals(strings[11])) {
                        KeyUsage keyUsage = KeyUsage.decode(kids.item(i));
                        certificate.setKeyUsage(keyUsage);
                    } else if (childName.equals(strings[2])) {
                        ValidFrom validFrom = ValidFrom.decode(kids.item(i));
                        certificate.setValidFrom(validFrom);
                    } else if (childName.equals(strings[6])) {
                        ValidTo validTo = ValidTo.decode(kids.item(i));
                        certificate.setValidTo(validTo);
                    } else if (childName.equals(strings[1])) {
                        certificate.setBase64Binary(Base64Binary.decode(kids.item(i)));
                    }
                }
            }
        }

        if (kids.getLength() == 0) {
            throw new XmlException(strings[3]);
        }
        return certificate;
    }
}
