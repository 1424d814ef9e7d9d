/*
 * Holds the trailer element of the signed document. parse accepts a DOM node only when its local
 * name equals strings[2], keeps the node, and stores the text of its first child, passed through
 * XmlSerializer.passThrough, as the header. sign passes strings[1], the same entry exposed as
 * tagName, to buildPayload. The string table is filled once by the static block at class load.
 */
package pl.com.galmelix.xml.signing;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

/**
 * Trailer element of a {@link SignedDocument}.
 */
public class Trailer extends AbstractEncryptor {

    public static final String tagName;

    private static final String[] strings;

    public byte[] sign(String prefix, String encoding) {
        return buildPayload(strings[1], prefix, encoding);
    }

    public static Trailer parse(Node node) throws XmlException {
        if(node.getLocalName().equals(strings[2])){
            final Trailer trailer = new Trailer();
            trailer.setNode(node);
            // Reads only the first child's value, so the element's text must come first.
            trailer.setHeader(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
            return trailer;
        }
        // Any other local name fails, with strings[0] as the message.
        throw new XmlException(strings[0]);
    }

    // Decodes the class's string table from a length-prefixed block
    static {
        String[] decoded = new String[3];
        int count = 0;
        int[] mask = {13, 17, 79, 121, 28, 4, 38};
        String encoded = "";
        int len = "".length();
        char segmentLength = ')';
        int cursor = 0;
        while (true) {
            char[] chars = encoded.substring(cursor, cursor + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                // The key for each char is 100 ^ mask[k % 7]: for k = 0 that is 100 ^ 13 = 105,
                // and the mask repeats every seven chars.
                chars[k] = (char) (chars[k] ^ (100 ^ mask[k % 7]));
            }
            decoded[count++] = new String(chars).intern();
            cursor += segmentLength;
            // Decoding ends once the cursor reaches the block's end; otherwise the char at the
            // cursor is the next segment's length.
            if (cursor >= len)
                break;
            segmentLength = encoded.charAt(cursor);
            cursor++;
        }
        strings = decoded;
        tagName = strings[1];
    }

}
