package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

/**
 * A class corresponding to the DecryptedData element.
 *
 */

public class DecryptedData extends DataObject {

    public static final String tagName;

    static {
        // decodes the string constants of this class, chunk by chunk, from two packed parts
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\r';
        int key = 100;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 35;
                        break;
                    case 4:
                        mask = 60;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                chars[j] ^= key ^ mask;
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\f';
            key = 93;
            lastPart = true;
            pos = -1;
        }
        strings = decoded;
        tagName = DecryptedData.strings[4];
    }

    private static final String strings[];

    /**
     * Convert this DecryptedData object into a byte[] holding an XML representation.
     *
     * @return a byte array holding the XML representation.
     */

    public byte[] encodeXML(String sigMethod, String encodingMethod) {
        return encodeXML(strings[0], sigMethod, encodingMethod);
    }


    /**
     * Parses w3c DOM to create DecryptedData object.
     *
     * @param n w3c DOM node corresponding to the element created from the DecryptedData object.
     * @return a DecryptedData object.
     * @exception XmlException if the node has no child nodes
     */

    public static DecryptedData decode(Node n) throws XmlException {
        DecryptedData decryptedData = new DecryptedData();
        decryptedData.decodeCommon(n);

        NodeList nfields = n.getChildNodes();

        int i, flag = DataObject.getFlag();

        // the first URI or Base64Binary child is taken; children are only read while the flag is clear
        if (flag == 0) {
            for (i = 0; i < nfields.getLength(); i++) {
                if (nfields.item(i).getLocalName() == null) {
                    continue;
                }
                if (nfields.item(i).getLocalName().equals(strings[1])) {
                    decryptedData.setURI(URI.decode(nfields.item(i)));
                    break;
                }
                if (nfields.item(i).getLocalName().equals(strings[3])) {
                    decryptedData.setBase64Binary(Base64Binary.decode(nfields.item(i)));
                    break;
                }
            }
        }

        if (nfields.getLength() == 0) {
            throw new XmlException(strings[2]);
        }
        return decryptedData;
    }
}
