/*
 * Wraps a single SitemapIndex child as an XML element, converting between a DOM node and bytes.
 * parse stops at the first child whose local name matches and hands it to SitemapIndex.parse.
 * serialize writes a prefixed entry, the content's bytes and then a tag. As in SecureEnvelope, a
 * non-null ControlFlags.get() makes parse skip the children and return a result with no node set.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SecurePayload extends XmlElement {

    public SecurePayload() {}

    public byte[] serialize(String elementName, String namespace) {
        final XmlWriter w = new XmlWriter(elementName, namespace);

        w.writePrefixed(STRINGS[0], dirty);
        // The content is written without a null check, so setContent or parse must have supplied
        // it before serialize is called.
        w.writeRawBytes(content.serialize(elementName, namespace));
        w.writeOpenTag(STRINGS[1]);
        return w.getOutput();
    }

    public static SecurePayload parse(Node element) throws XmlException {
        final int[] flags = ControlFlags.get();
        final SecurePayload result = new SecurePayload();

        final NodeList list = element.getChildNodes();
        // Starting at the child count means a non-null flags array skips the loop entirely.
        int start = list.getLength();
        if (flags == null) {
            if (start == 0)
                throw new XmlException(STRINGS[3]);
            result.setNode(element);
            start = 0;
        }
        for (int i = start; i < list.getLength(); ++i) {
            if (list.item(i).getLocalName() != null) {
                // Nodes without a local name are skipped before the name comparison, so text nodes
                // never reach SitemapIndex.parse.
                if (list.item(i).getLocalName().equals(STRINGS[2])) {
                    result.setContent(SitemapIndex.parse(list.item(i)));
                    // Returning on the first match means later children with the same name are
                    // ignored, whereas in SecureEnvelope the last one wins.
                    return result;
                }
            }
        }
        return result;
    }

    public static final String ELEMENT_NAME;

    public SitemapIndex getContent() {
        return content;
    }

    public void setContent(SitemapIndex value) {
        this.content = value;
    }

    private SitemapIndex content;

    private static final String[] STRINGS;

    // Decodes the class's string table: length-prefixed chunks, each XOR-ed with a key and a 7-value mask.
    static {
        final int[] mask = {23, 103, 62, 79, 66, 31, 111};
        final String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int partLength = '\u0011';
        int key = 26;
        boolean secondPart = false;
        int pos = -1;
        while (true) {
            pos++;
            final char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                // Each char is XOR-ed with the key combined with the mask entry at its index
                // modulo 7.
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < data.length()) {
                // Chunk lengths are read from the data itself; the second part restarts with
                // length 17 and key 106.
                partLength = data.charAt(pos);
            } else if (!secondPart) {
                data = "";
                partLength = '\u0011';
                key = 106;
                pos = -1;
                secondPart = true;
            } else {
                break;
            }
        }
        STRINGS = decoded;
        // ELEMENT_NAME reuses the entry that serialize writes as its tag.
        ELEMENT_NAME = STRINGS[1];
    }

}
