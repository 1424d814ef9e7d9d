/*
 * Reads and writes an element that wraps one OCSPResponseData child. decode walks a DOM node's
 * children, passes the first matching child element to OCSPResponseData.decode and stores the
 * result. encodeXML writes an enclosing element around the bytes that OCSPResponseData.encodeXML
 * produces. Element names come from the strings table that the static initializer builds, which
 * also fills responseTag.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class BasicOCSPResponse extends NodeHolder {

    private static final String[] strings;

    /**
     * Holds the same name that encodeXML uses for its closing tag, strings[2].
     */
    public static final String responseTag;

    private OCSPResponseData ocspResponseData;

    public BasicOCSPResponse() {
        super();
    }

    /**
     * ocspResponseData must be set first, by decode or the setter, or the nested encodeXML call
     * throws a NullPointerException. The child bytes are written raw between the opening and
     * closing writes, so this order of calls fixes the nesting.
     */
    public byte[] encodeXML(String xmlns, String encoding) {

        XmlWriter writer = new XmlWriter(xmlns, encoding);

        writer.writePrefixed(strings[0], modified);
        writer.writeRawBytes(ocspResponseData.encodeXML(xmlns, encoding));
        writer.writeOpenTag(strings[2]);
        return writer.getOutput();

    }

    public static BasicOCSPResponse decode(Node node) throws XmlException {

        BasicOCSPResponse anotherInstance = new BasicOCSPResponse();

        // When DataObject is not enabled, start stays at the child count, so the loop body never
        // runs and an empty instance is returned.
        boolean debug = DataObject.isEnabled();

        NodeList list = node.getChildNodes();

        int start = list.getLength();
        if (debug) {
            if (start == 0)
                throw new XmlException(strings[1]);
            anotherInstance.setNode(node);
            start = 0;
        }

        for (int count = start; count < list.getLength(); count++) {

            String elementName = list.item(count).getLocalName();

            // Children with no local name, such as text or whitespace between elements, are
            // skipped.
            if (elementName == null && debug)
                continue;

            elementName = list.item(count).getLocalName();

            // Only the first matching child is used, because the method returns right after
            // storing it. If no child matches, the instance comes back with ocspResponseData still
            // null.
            if (elementName.equals(strings[3])) {
                Node responseData = null;

                responseData = list.item(count);

                OCSPResponseData thisResponseData = OCSPResponseData.decode(responseData);

                anotherInstance.setOcspResponseData(thisResponseData);

                if (debug)
                    return anotherInstance;

            }

            if (!debug)
                return anotherInstance;

        }

        return anotherInstance;

    }

    public OCSPResponseData getOcspResponseData() {
        return ocspResponseData;
    }

    public void setOcspResponseData(OCSPResponseData ocspResponseData) {
        this.ocspResponseData = ocspResponseData;
    }

    // odszyfrowanie tablicy napisów używanych przez klasę
    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // The first block is 17 chars long. After each block, the next char of the encoded string
        // gives the next block's length. Every char is XORed with the key and with one of seven
        // masks, chosen by its index modulo 7.
        char partLength = '\u0011';
        int position = -1;
        int key = 39;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 117;
                    break;
                case 1:
                    mask = 16;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 34;
                    break;
                case 4:
                    mask = 88;
                    break;
                case 5:
                    mask = 70;
                    break;
                default:
                    mask = 102;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // When the first source runs out, a second source is read with a new key; once that
            // one is exhausted, lastBlock ends the loop.
            encoded = "";
            encodedLength = ""
                    .length();
            partLength = '\u0011';
            position = -1;
            key = 92;
            lastBlock = true;
        }

        strings = decoded;
        responseTag = strings[2];

    }

}
