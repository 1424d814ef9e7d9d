/*
 * Builds a SigningCertificate from a DOM element. decode may read a type attribute, then walks the
 * element's children, passes each recognised child to the matching type's decode and stores the
 * result through a setter. Element and attribute names come from strings11, which the static
 * initializer fills when the class is loaded, before any method can run.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class SigningCertificate extends AbstractCertificateType {

    public SigningCertificate() {
    }

    public static final String tagName;

    @Override
    public byte[] encodeXML(String tag, String xmlns) {
        // The inherited three-argument encodeXML receives strings11[8] as its first argument,
        // followed by the caller's tag and namespace.
        return encodeXML(strings11[8], tag, xmlns);
    }

    public static SigningCertificate decode(Node signingCertificate) throws XmlException {
        SigningCertificate signingCertificate1 = new SigningCertificate();
        // The flag picks the path. Zero leaves parent as the attribute node and ends the child
        // loop before its first pass. Nonzero reads the type attribute and scans the element's own
        // children.
        int flag = DataObject.probeFlag();
        signingCertificate1.setNode(signingCertificate);
        NamedNodeMap namedNodeMap = signingCertificate.getAttributes();
        Node node = namedNodeMap.getNamedItem(strings11[2]);
        Node parent;
        if (flag == 0) {
            parent = node;
        } else {
            // getNamedItem gives null for an absent attribute, so the certificate type is set only
            // when the attribute named by strings11[2] exists.
            if (node != null) {
                signingCertificate1.setCertificateType(namedNodeMap.getNamedItem(strings11[5]).getNodeValue());
            }
            parent = signingCertificate;
        }
        NodeList nodeList = parent.getChildNodes();
        int n2 = 0;
        // Children with a null local name, such as text and comment nodes, are skipped, and
        // unrecognised names are ignored. A repeated name calls its setter again for each
        // occurrence.
        while (n2 < nodeList.getLength()) {
            if (flag == 0) break;
            String string = nodeList.item(n2).getLocalName();
            if (string != null) {
                string = nodeList.item(n2).getLocalName();
                if (string.equals(strings11[1])) {
                    Subject subject = Subject.decode(nodeList.item(n2));
                    signingCertificate1.setSubject(subject);
                } else if (nodeList.item(n2).getLocalName().equals(strings11[3])) {
                    Issuer issuer = Issuer.decode(nodeList.item(n2));
                    signingCertificate1.setIssuer(issuer);
                } else if (nodeList.item(n2).getLocalName().equals(strings11[7])) {
                    Serial serial = Serial.decode(nodeList.item(n2));
                    signingCertificate1.setSerial(serial);
                } else if (nodeList.item(n2).getLocalName().equals(strings11[9])) {
                    ValidFrom validFrom = ValidFrom.decode(nodeList.item(n2));
                    signingCertificate1.setValidFrom(validFrom);
                } else if (nodeList.item(n2).getLocalName().equals(strings11[10])) {
                    ValidTo validTo = ValidTo.decode(nodeList.item(n2));
                    signingCertificate1.setValidTo(validTo);
                } else if (nodeList.item(n2).getLocalName().equals(strings11[6])) {
                    Base64Binary base64Binary = Base64Binary.decode(nodeList.item(n2));
                    signingCertificate1.setBase64Binary(base64Binary);
                }
            }
            ++n2;
        }
        // The emptiness test runs after the loop, so only an element with no child nodes at all
        // throws. One holding just whitespace text passes with no setter called.
        int n4 = nodeList.getLength();
        if (n4 == 0) {
            throw new XmlException(strings11[4]);
        }
        return signingCertificate1;
    }

    private static XmlException rethrow(XmlException xmlException) {
        return xmlException;
    }

    private static final String[] strings11;

    // Decodes the class's string table
    static {
        // Strings are read as consecutive segments, and each char is XORed with key ^ mask. The
        // mask cycles on index modulo 7, so indexes 0, 7 and 14 share one mask. The char after
        // each segment gives the next segment's length, and the two parts together must yield
        // exactly 11 strings.
        String[] stringArray = new String[11];
        int n = 0;
        String data = "";
        int dataLength = "".length();
        char c = '\u0012';
        int pos = -1;
        int key = 93;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + c).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 27;
                        break;
                    case 2:
                        mask = 13;
                        break;
                    case 3:
                        mask = 41;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            stringArray[n++] = new String(chars).intern();
            pos += c;
            if (pos < dataLength) {
                c = data.charAt(pos);
                continue;
            }
            // When the first part runs out, data, length, key and position are reset for the
            // second part. secondPart makes the next exhaustion end the loop, and n keeps counting
            // so the second part's strings follow the first's.
            if (secondPart) break;
            data = "";
            dataLength = "".length();
            c = '\t';
            pos = -1;
            key = 127;
            secondPart = true;
        }
        strings11 = stringArray;
        tagName = strings11[0];
    }
}
