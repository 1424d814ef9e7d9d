package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

/**
 * A class corresponding to the DataToEncrypt element.
 *
 */

public class DataToEncrypt extends DataObject {

    public static final String tagName;

    static {
        // decodes the string constants of this class, chunk by chunk, from two packed parts
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\r';
        int key = 21;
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
                        mask = 24;
                        break;
                    case 1:
                        mask = 98;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 80;
                        break;
                    case 5:
                        mask = 62;
                        break;
                    default:
                        mask = 50;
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
            chunkLength = '\r';
            key = 29;
            lastPart = true;
            pos = -1;
        }
        strings = decoded;
        tagName = DataToEncrypt.strings[3];
    }

    private static final String strings[];

    /**
     * Convert this DataToEncrypt object into a byte[] holding an XML representation.
     *
     * @return a byte array holding the XML representation.
     */

    public byte[] encodeXML(String sigMethod, String encodingMethod) {
        return encodeXML(strings[0], sigMethod, encodingMethod);
    }


    /**
     * Parses w3c DOM to create DataToEncrypt object.
     *
     * @param n w3c DOM node corresponding to the element created from the DataToEncrypt object.
     * @return a DataToEncrypt object.
     * @exception XmlException if the node has no child nodes
     */

    public static DataToEncrypt decode(Node n) throws XmlException {
        int i, flag = getFlag();
        DataToEncrypt dataToEncrypt = new DataToEncrypt();
        dataToEncrypt.decodeCommon(n);

        NodeList fields = n.getChildNodes();

        // the first URI or Base64Binary child is taken; children are only read while the flag is clear
        if (flag == 0) {
            for (i = 0; i < fields.getLength(); i++) {
                if (fields.item(i).getLocalName() == null) {
                    continue;
                }
                if (fields.item(i).getLocalName().equals(strings[4])) {
                    dataToEncrypt.setURI(URI.decode(fields.item(i)));
                    break;
                }
                if (fields.item(i).getLocalName().equals(strings[1])) {
                    dataToEncrypt.setBase64Binary(Base64Binary.decode(fields.item(i)));
                    break;
                }
            }
        }

        if (fields.getLength() == 0)
            throw new XmlException(strings[2]);

        return dataToEncrypt;
    }
}
