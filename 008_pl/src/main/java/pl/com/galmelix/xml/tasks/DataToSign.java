package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

/**
 * A class corresponding to the DataToSign element.
 *
 */

public class DataToSign extends DataObject {

    public static final String tagName;

    static {
        // decodes the string constants of this class, chunk by chunk, from two packed parts
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\f';
        int key = 33;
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
                        mask = 104;
                        break;
                    case 1:
                        mask = 74;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    case 4:
                        mask = 85;
                        break;
                    case 5:
                        mask = 31;
                        break;
                    default:
                        mask = 9;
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
            chunkLength = '\u0003';
            key = 46;
            lastPart = true;
            pos = -1;
        }
        strings = decoded;
        tagName = DataToSign.strings[4];
    }

    private static final String strings[];

    /**
     * Convert this DataToSign object into a byte[] holding an XML representation.
     *
     * @return a byte array holding the XML representation.
     */

    public byte[] encodeXML(String sigMethod, String encodingMethod) {
        return encodeXML(strings[2], sigMethod, encodingMethod);
    }


    /**
     * Parses w3c DOM to create DataToSign object.
     *
     * @param n w3c DOM node corresponding to the element created from the DataToSign object.
     * @return a DataToSign object.
     * @exception XmlException if the node has no child nodes
     */

    public static DataToSign decode(Node n) throws XmlException {
        DataToSign dataToSign = new DataToSign();

        int i, flag = probeFlag();
        dataToSign.decodeCommon(n);

        NodeList fields = n.getChildNodes();

        // the first URI or Base64Binary child is taken; children are only read while the flag is set
        if (flag != 0) {
            for (i = 0; i < fields.getLength(); i++) {
                if (fields.item(i).getLocalName() == null) {
                    continue;
                }
                if (fields.item(i).getLocalName().equals(strings[3])) {
                    dataToSign.setURI(URI.decode(fields.item(i)));
                    break;
                }
                if (fields.item(i).getLocalName().equals(strings[0])) {
                    dataToSign.setBase64Binary(Base64Binary.decode(fields.item(i)));
                    break;
                }
            }
        }

        if (fields.getLength() == 0)
            throw new XmlException(strings[1]);

        return dataToSign;
    }
}
