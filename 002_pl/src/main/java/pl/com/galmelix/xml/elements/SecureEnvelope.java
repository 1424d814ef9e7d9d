/*
 * Represents an XML element with one header child and an optional payload child, converting
 * between a DOM node and bytes. parse walks the children and hands each recognised local name to
 * EnvelopeHeader.parse or SecurePayload.parse. serialize writes a prefixed entry, the header's
 * bytes, then the payload's bytes and a tag. Both methods first read ControlFlags.get(), and a
 * non-null result makes parse skip every child and serialize stop after the header.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SecureEnvelope extends XmlElement {

    public SecureEnvelope() {}

    public byte[] serialize(String elementName, String namespace) {
        final XmlWriter w = new XmlWriter(elementName, namespace);
        // Only whether flags is null matters here; its contents are never read.
        final int[] flags = ControlFlags.get();

        w.writePrefixed(STRINGS[3], dirty);
        // The header is written with no null check, so it must be set before serialize is called.
        w.writeRawBytes(header.serialize(elementName, namespace));
        if (flags == null) {
            // A null payload is skipped, but the tag on the next line is still written.
            if (payload != null)
                w.writeRawBytes(payload.serialize(elementName, namespace));
            w.writeOpenTag(STRINGS[4]);
        }
        return w.getOutput();
    }

    public static SecureEnvelope parse(Node element) throws XmlException {
        final int[] flags = ControlFlags.get();
        final SecureEnvelope result = new SecureEnvelope();

        final NodeList list = element.getChildNodes();
        // Starting at the child count means that, when flags is non-null, the loop runs zero times
        // and a result with no node set is returned.
        int start = list.getLength();
        if (flags == null) {
            // With flags null, an element with no child nodes at all is rejected.
            if (start == 0)
                throw new XmlException(STRINGS[2]);
            result.setNode(element);
            start = 0;
        }
        for (int i = start; i < list.getLength(); ++i) {
            // Nodes without a local name, such as text, are skipped; if a name repeats, the later
            // child replaces the earlier one.
            if (list.item(i).getLocalName() != null) {
                if (list.item(i).getLocalName().equals(STRINGS[0]))
                    result.setHeader(EnvelopeHeader.parse(list.item(i)));
                else if (list.item(i).getLocalName().equals(STRINGS[1]))
                    result.setPayload(SecurePayload.parse(list.item(i)));
            }
        }
        return result;
    }

    public static final String ELEMENT_NAME;

    public EnvelopeHeader getHeader() {
        return header;
    }

    public void setHeader(EnvelopeHeader value) {
        this.header = value;
    }

    private EnvelopeHeader header;

    public SecurePayload getPayload() {
        return payload;
    }

    public void setPayload(SecurePayload value) {
        this.payload = value;
    }

    private SecurePayload payload;

    private static final String[] STRINGS;

    // Decodes the class's string table: length-prefixed chunks, each XOR-ed with a key and a 7-value mask.
    static {
        final int[] mask = {83, 104, 15, 104, 51, 89, 96};
        final String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int partLength = '\u0012';
        int key = 28;
        boolean secondPart = false;
        int pos = -1;
        while (true) {
            pos++;
            final char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            // The char right after a chunk gives the next chunk's length; at the end of the data,
            // the loop switches once to a second part with its own length and key, then stops.
            if (pos < data.length()) {
                partLength = data.charAt(pos);
            } else if (!secondPart) {
                data = "";
                partLength = '\f';
                key = 80;
                pos = -1;
                secondPart = true;
            } else {
                break;
            }
        }
        STRINGS = decoded;
        // ELEMENT_NAME is the same entry that serialize writes as its tag.
        ELEMENT_NAME = STRINGS[4];
    }

}
