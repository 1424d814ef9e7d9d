package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Struktura XML container
 */
public class XmlContainer extends XmlElement {

    private static final String[] strings;
    public static final String tag;

    static {
        String[] decoded = new String[5];
        int count = unpack("", '\f', 72, decoded, 0);
        unpack("", '\u0003', 110, decoded, count);
        strings = decoded;
        tag = strings[4];
    }

    /**
     * Rozpakowuje napisy zapisane jeden po drugim; długość każdego kolejnego
     * podaje znak przed nim, a znaki są maskowane XOR.
     */
    private static int unpack(String packed, char firstLength, int seed, String[] target, int index) {
        int[] keys = {25, 52, 43, 42, 23, 56, 113};
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (seed ^ keys[j % 7]));
                j++;
            } while (j < chars.length);
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    private Form primary;
    private SecureEnvelope secondary;

    public Form getPrimary() {
        return primary;
    }

    public SecureEnvelope getSecondary() {
        return secondary;
    }

    public void setPrimary(Form primary) {
        this.primary = primary;
    }

    public void setSecondary(SecureEnvelope secondary) {
        this.secondary = secondary;
    }

    /**
     * Metoda kodująca obiekt
     *
     * @param sender   Identyfikator nadawcy
     * @param receiver Identyfikator odbiorcy
     * @return Bufor bajtów z danymi
     */
    public byte[] encode(String sender, String receiver) {
        int[] flags = AbstractMessage.getKeyTable();
        XmlWriter writer = new XmlWriter(sender, receiver);
        writer.writePrefixed(strings[1], dirty);
        if (flags == null && primary != null) {
            writer.writeRawBytes(primary.serialize(sender + "", receiver));
        }
        if (secondary != null) {
            writer.writeRawBytes(secondary.serialize(sender + "", receiver));
        }
        writer.writeOpenTag(strings[4]);
        return writer.getOutput();
    }

    public static XmlContainer parse(final Node node) throws XmlException {
        final XmlContainer response = new XmlContainer();
        int[] flags = AbstractMessage.getKeyTable();
        response.setNode(node);
        NodeList children = node.getChildNodes();
        for (int j = 0; j < children.getLength(); j++) {
            if (flags != null) {
                break;
            }
            String localName = children.item(j).getLocalName();
            // węzły bez nazwy lokalnej (np. tekstowe) są pomijane
            if (localName == null) {
                continue;
            }
            // przetwarzany jest tylko pierwszy rozpoznany element
            if (localName.equals(strings[3])) {
                response.setPrimary(Form.parse(children.item(j)));
                break;
            } else if (localName.equals(strings[0])) {
                response.setSecondary(SecureEnvelope.parse(children.item(j)));
                break;
            }
        }

        if (children.getLength() == 0)
            throw new XmlException(strings[2]);

        return response;
    }
}
