/*
 * Reads a certificate element from a DOM node into a Request2 and writes it back through the
 * inherited encodeXML. parse checks a flag from DataObject first: in one mode it reads the type
 * attribute and scans the node's element children, handing each recognised child to its matching
 * decode method and storing the result through an inherited setter. In the other mode it takes the
 * children of an attribute node and skips the scan. Element and attribute names come from a table
 * decoded once in the static initializer.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.AbstractCertificateType;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.KeyUsage;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;

public class Request2 extends AbstractCertificateType {

    /**
     * Assigned from slot 10 of the decoded table in the static initializer.
     */
    public static final String elementName2;

    private static final String[] strings2;

    /**
     * Uses slot 3 of the table as the element name; namespace and location pass straight through.
     */
    public byte[] serializeAs(String namespace, String location) {
        return this.encodeXML(Request2.strings2[3], namespace, location);
    }

    /**
     * Returns the filled request, or throws XmlException when the chosen source has no child nodes
     * at all. node must carry an attribute map, as DOM elements do; other node kinds return null
     * from getAttributes.
     */
    public static Request2 parse(Node node) throws XmlException {
        final Request2 request = new Request2();
        boolean ncs = DataObject.isEnabled();
        // The source node is stored on the request before any child is read.
        request.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        Node txt = attributes.getNamedItem(Request2.strings2[0]);
        Node source;
        // With the flag set, the type attribute is read only when the slot-0 attribute exists and
        // children come from the node itself; with it clear, they come from that attribute node.
        if (ncs) {
            if (txt != null) {
                request.setCertificateType(attributes.getNamedItem(Request2.strings2[7]).getNodeValue());
            }
            source = node;
        } else {
            source = txt;
        }
        NodeList list = source.getChildNodes();

        if (ncs) {
            for (int i = 0; i < list.getLength(); ++i) {
                String localName = list.item(i).getLocalName();
                // Text, comment and other non-element nodes have no local name and are skipped
                // here.
                if (localName == null) {
                    continue;
                }
                localName = list.item(i).getLocalName();
                // Each recognised name maps to one decoder and one setter; unknown names are
                // ignored, and a repeated name calls its setter again.
                if (localName.equals(Request2.strings2[2])) {
                    Subject credentials = Subject.decode(list.item(i));
                    request.setSubject(credentials);
                } else if (list.item(i).getLocalName().equals(Request2.strings2[11])) {
                    Issuer bodyblock = Issuer.decode(list.item(i));
                    request.setIssuer(bodyblock);
                } else if (list.item(i).getLocalName().equals(Request2.strings2[6])) {
                    Serial token = Serial.decode(list.item(i));
                    request.setSerial(token);
                } else if (list.item(i).getLocalName().equals(Request2.strings2[4])) {
                    KeyUsage params = KeyUsage.decode(list.item(i));
                    request.setKeyUsage(params);
                } else if (list.item(i).getLocalName().equals(Request2.strings2[1])) {
                    ValidFrom stamp = ValidFrom.decode(list.item(i));
                    request.setValidFrom(stamp);
                } else if (list.item(i).getLocalName().equals(Request2.strings2[9])) {
                    ValidTo signature = ValidTo.decode(list.item(i));
                    request.setValidTo(signature);
                } else if (list.item(i).getLocalName().equals(Request2.strings2[5])) {
                    request.setBase64Binary(Base64Binary.decode(list.item(i)));
                }
            }
        }

        // This check counts every child node, whitespace text included, so an element holding only
        // whitespace passes it.
        if (list.getLength() == 0) {
            throw new XmlException(strings2[8]);
        }

        return request;
    }

    // XOR-decodes one length-prefixed part of the encoded constant data
    private static String decode(String part, int key) {
        // Same XOR scheme as the decoder in Envelope4, with its own seven masks: at index 3 with
        // key 46, the mask is 122 and the character is XORed with 46 ^ 122 = 84.
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 115;
                    break;
                case 1:
                    mask = 19;
                    break;
                case 2:
                    mask = 89;
                    break;
                case 3:
                    mask = 122;
                    break;
                case 4:
                    mask = 119;
                    break;
                case 5:
                    mask = 40;
                    break;
                default:
                    mask = 16;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    static {
        // Twelve slots, filled in order from the first block and then the second; parse and
        // serializeAs read them by fixed index.
        String[] decoded = new String[12];
        int count = 0;
        // the constants are stored in two encoded blocks of length-prefixed parts
        String encoded = "";
        int encodedLength = "".length();
        // Length 15 and key 46 apply to the first part of the first block; length 11 and key 97
        // apply to the first part of the second.
        int partLength = 15;
        int position = -1;
        int key = 46;
        boolean secondBlock = false;
        while (true) {
            position++;
            decoded[count++] = decode(encoded.substring(position, position + partLength), key);
            position += partLength;
            // The character after each part gives the next part's length; when a block runs out
            // the second block starts, and after it the loop ends.
            if (position < encodedLength) {
                partLength = encoded.charAt(position);
            } else if (!secondBlock) {
                encoded = "";
                encodedLength = "".length();
                partLength = 11;
                position = -1;
                key = 97;
                secondBlock = true;
            } else {
                break;
            }
        }
        strings2 = decoded;
        elementName2 = strings2[10];
    }
}
