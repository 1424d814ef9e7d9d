/*
 * Holds one item element of the signed document. parse accepts a DOM node only when its local name
 * matches a string-table entry, keeps the node, and stores the text of its first child, passed
 * through XmlSerializer.passThrough, as the header. sign hands a different table entry to
 * buildPayload to build the element's bytes. Both methods depend on the string table that the
 * static block fills once when the class loads.
 */
package pl.com.galmelix.xml.signing;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

/**
 * Item element of a {@link SignedDocument}.
 */
public class Item extends AbstractEncryptor {

    public static final String tagName;

    private static final String[] strings;

    public byte[] sign(String prefix, String encoding) {
        return buildPayload(strings[2], prefix, encoding);
    }

    public static Item parse(Node node) throws XmlException {
        if(node.getLocalName().equals(strings[1])){
            final Item item = new Item();
            item.setNode(node);
            // Only the first child node's value is read, so the element's text must be its first
            // child.
            item.setHeader(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
            return item;
        }
        // Any other local name is rejected, with strings[0] as the message.
        throw new XmlException(strings[0]);
    }

    // Decodes the class's string table from a length-prefixed block
    static {
        String[] decoded = new String[3];
        int count = 0;
        int[] mask = {60, 99, 115, 105, 58, 22, 125};
        String encoded = "";
        int len = "".length();
        char segmentLength = '+';
        int cursor = 0;
        while (true) {
            char[] chars = encoded.substring(cursor, cursor + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                // Each char is XORed with 62 ^ mask[k % 7]: for k = 0 that is 62 ^ 60 = 2, and k =
                // 7 wraps back to mask[0].
                chars[k] = (char) (chars[k] ^ (62 ^ mask[k % 7]));
            }
            decoded[count++] = new String(chars).intern();
            cursor += segmentLength;
            if (cursor >= len)
                break;
            // After each segment, the char at the cursor gives the next segment's length and is
            // skipped.
            segmentLength = encoded.charAt(cursor);
            cursor++;
        }
        strings = decoded;
        tagName = strings[1];
    }

}
