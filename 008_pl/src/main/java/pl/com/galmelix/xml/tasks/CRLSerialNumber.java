/*
 * Wraps a single string value as an XML element on top of XmlElementBase, which owns the value and
 * node. encodeXML delegates to the inherited buildSignedElement with entry 2 of the string table.
 * decode accepts only a node whose local name is entry 1, the entry exposed as tagName, and takes
 * its value from the first child's node value.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class CRLSerialNumber extends XmlElementBase {
    private static final String[] strings;
    public static final String tagName;

    static {
        // Decodes the string table: each chunk is XOR-ed with the key and a 7-entry rolling mask
        String[] decoded = new String[3];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int chunkLength = 44;
        int position = -1;
        int key = 49;
        // Only one blob is read here. Each chunk's end position holds the next chunk length, and
        // the loop stops as soon as that position reaches the blob length.
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 87;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) >= blobLength) {
                break;
            }
            chunkLength = blob.charAt(position);
        }
        strings = decoded;
        tagName = strings[1];
    }

    public CRLSerialNumber() {
    }

    public CRLSerialNumber(String value) {
        this.value = value;
    }

    public byte[] encodeXML(String prefix, String namespace) {
        return this.buildSignedElement(strings[2], prefix, namespace);
    }

    public static CRLSerialNumber decode(Node node) throws XmlException {
        int flag = DataObject.probeFlag();
        if (node.getLocalName().equals(strings[1])) {
            CRLSerialNumber number = new CRLSerialNumber();
            number.setNode(node);
            Node firstChild = node.getChildNodes().item(0);

            // The text content is only read while the runtime flag is set
            if (flag != 0 && firstChild != null) {
                number.setValue(DomSerializer.identity(firstChild.getNodeValue()));
                return number;
            }

            // In that case the value is set to an empty string rather than left unset.
            number.setValue("");
            return number;
        }
        // Any other local name is rejected with the error text at entry 0.
        throw new XmlException(strings[0]);
    }
}
