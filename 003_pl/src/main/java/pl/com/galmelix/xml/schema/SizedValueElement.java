/*
 * Maps one XML element type to an AbstractEncryptor subclass whose header is the element's text. A
 * static block XOR-decodes three strings: entry 0 is an error message, entry 1 is the element name
 * and entry 2 is handed on by buildPayload. parse takes the header only while Section.getFlags()
 * is null, then always continues to a check of XmlNodeHolder.getGuard(). When that check returns
 * zero, parse installs a one-slot array through Section.setFlags. That array is shared state that
 * every element parse method above reads first.
 */
package pl.com.galmelix.xml.schema;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class SizedValueElement extends AbstractEncryptor {
    public final static String ELEMENT_NAME;
    private static final String[] STRINGS;

    // Decodes the packed string table.
    static {
        String[] strings = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Chunks are length-prefixed; this first length, '2', equals 50.
        char chunkLength = '2';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask depends on index modulo seven; with 121, index 0 gives 60 ^ 121 = 69
                // and index 6 gives 71 ^ 121 = 62.
                switch (index % 7) {
                    case 0:
                        mask = 60;
                        break;
                    case 1:
                        mask = 98;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 15;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (121 ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // offset lands on the next length char; decoding ends once it passes the text, and the
            // table holds only three chunks.
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            break;
        }
        STRINGS = strings;
        ELEMENT_NAME = STRINGS[1];
    }

    @Override
    public byte[] buildPayload(String soffset, String encKey, String hmacKey) {
        return buildPayload(soffset, STRINGS[2], encKey, hmacKey);
    }

    public static SizedValueElement parse(Node node, int position) throws XmlException {
        String[] flags = Section.getFlags();
        if (node.getLocalName().equals(STRINGS[1])) {
            SizedValueElement element = new SizedValueElement();
            element.setNode(node);
            element.setIndex(position);
            Node valueNode = node.getChildNodes().item(0);
            String value = "";
            // Here the header is read only while flags are null, but parse then still goes on to
            // the guard check instead of returning.
            if (flags == null) {
                if (valueNode != null) {
                    String nodeValue = valueNode.getNodeValue();
                    if (nodeValue != null) {
                        value = XmlSerializer.passThrough(valueNode.getNodeValue());
                    }
                }
                element.setHeader(value);
            }
            // The guard check runs on every matching node, whether or not a header was set.
            if (XmlNodeHolder.getGuard() == 0) {
                Section.setFlags(new String[1]);
            }
            return element;
        }
        throw new XmlException(STRINGS[0]);
    }
}
